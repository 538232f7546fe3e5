package com.selritix.packages

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.selritix.GameInfo
import com.selritix.data.library.GameLibraryRepository
import com.selritix.runtime.MainActivityRuntime
import java.io.File
import kotlin.concurrent.thread

/**
 * Exports the game library into the folders that other game frontends scan: one small file per
 * game, "<title> [<serial>].ps3", holding the game's Uri for the frontend to hand back to this app.
 * Files of ours whose game is gone are removed.
 */
object FrontendExport {
    /** Prefs key of the export folders: a string set of folder Uris (tree or file). */
    const val TARGETS = "frontendExport.targets"
    private const val EXTENSION = ".ps3"

    /** A type with no extension of its own, so that file creation keeps the name as given. */
    private const val MIME_TYPE = "application/x-selritix-game"

    /** Writes every folder; returns how many games were exported. */
    fun exportNow(context: Context): Int {
        val games = GameLibraryRepository(context).games().associateBy(::fileName)
        MainActivityRuntime.prefs.getStringSet(TARGETS, emptySet()).orEmpty().forEach { target ->
            val uri = Uri.parse(target)
            val dir = (if (uri.scheme == "content") DocumentFile.fromTreeUri(context, uri)
            else DocumentFile.fromFile(File(uri.path ?: target))) ?: return@forEach
            dir.listFiles().filter { it.name?.endsWith(EXTENSION) == true && it.name !in games }.forEach { it.delete() }
            games.forEach { (name, game) ->
                val file = dir.findFile(name) ?: dir.createFile(MIME_TYPE, name) ?: return@forEach
                context.contentResolver.openOutputStream(file.uri, "wt")?.use { it.write(game.uri.toString().toByteArray()) }
            }
        }
        return games.size
    }

    /** After the library changed: exports again in the background when there is a folder to export to. */
    fun requestSync(context: Context) {
        if (MainActivityRuntime.prefs.getStringSet(TARGETS, emptySet()).isNullOrEmpty()) return
        val app = context.applicationContext
        thread(name = "frontend-export") { runCatching { exportNow(app) } }
    }

    private fun fileName(game: GameInfo): String =
        (game.title + (game.serial?.let { " [$it]" } ?: "")).replace(Regex("[/\\\\:*?\"<>|]"), "_") + EXTENSION
}
