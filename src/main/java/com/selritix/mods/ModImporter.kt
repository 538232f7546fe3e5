package com.selritix.mods

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.selritix.data.library.GameLibraryRepository
import com.selritix.runtime.MainActivityRuntime
import com.selritix.storage.ContentUri
import java.io.File

/**
 * Mods: files that stand in for a game's own. A mod is a folder of files laid out as in the game's
 * folder, kept under `<core data>/mods/<serial>/<mod>/` while it is on, for the core to lay over the
 * game when it boots, and under `<core data>/mods.off/<serial>/<mod>/` while it is off.
 */
object ModImporter {
    /** The folder of [serial]'s mods that are [on], or of those that are off. */
    fun dir(serial: String, on: Boolean) = File(MainActivityRuntime.coreDir, (if (on) "mods/" else "mods.off/") + serial)

    /** The files of the library's game [serial], as paths inside its folder; none when it is not in the library. */
    fun gameFiles(context: Context, serial: String): List<String> {
        val game = GameLibraryRepository(context).games().firstOrNull { it.serial == serial } ?: return emptyList()
        val root = File(ContentUri.bootPathFor(game.uri.toString()))
        return root.walk().filter { it.isFile }.map { it.relativeTo(root).path }.toList()
    }

    /**
     * Makes the picked folder a mod of [serial]. Each of its files goes where the game has one file of
     * the same path, from the game folder's top or from a folder inside it; the others are left out.
     * The number of files taken: 0 when none fits the game, -1 when the folder can't be read.
     */
    fun importFolder(context: Context, serial: String, uri: Uri): Int = runCatching {
        val folder = if (uri.scheme == "content") DocumentFile.fromTreeUri(context, uri)!! else DocumentFile.fromFile(File(uri.path!!))
        val game = gameFiles(context, serial)
        val taken = files(folder, "").mapNotNull { (path, file) ->
            game.singleOrNull { it == path || it.endsWith("/$path") }?.let { it to file.uri }
        }
        taken.forEach { (path, from) -> copy(context, from, File(dir(serial, true), "${folder.name}/$path")) }
        taken.size
    }.getOrDefault(-1)

    /** Makes the picked file a mod of [serial] standing in for the game's file at [path]: 1, or -1 when it can't be read. */
    fun importFile(context: Context, serial: String, uri: Uri, path: String): Int = runCatching {
        copy(context, uri, File(dir(serial, true), "${path.substringAfterLast('/')}/$path"))
        1
    }.getOrDefault(-1)

    private fun files(dir: DocumentFile, prefix: String): List<Pair<String, DocumentFile>> = dir.listFiles().flatMap {
        if (it.isDirectory) files(it, "$prefix${it.name}/") else listOf("$prefix${it.name}" to it)
    }

    private fun copy(context: Context, from: Uri, to: File) {
        to.parentFile?.mkdirs()
        context.contentResolver.openInputStream(from)!!.use { input -> to.outputStream().use { input.copyTo(it) } }
    }
}
