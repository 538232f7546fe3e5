package com.selritix

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import java.io.File

/** Covers the user chose for games, kept as one picture per game under the app's files. */
object CustomCovers {
    /** Bumped whenever a cover is set or removed, so shown covers look again. */
    val version: MutableIntState = mutableIntStateOf(0)

    private fun file(context: Context, game: GameInfo) = File(context.filesDir, "covers/${game.settingsKey}.png")

    /** The game's chosen cover; null when it has none. */
    fun fileFor(context: Context, game: GameInfo): File? = file(context, game).takeIf { it.isFile }

    /** Keeps the picture at [uri] as the game's cover; it reads and writes files, so not on the main thread. */
    fun set(context: Context, game: GameInfo, uri: Uri) = file(context, game).apply { parentFile!!.mkdirs() }.outputStream().use { out ->
        context.contentResolver.openInputStream(uri)!!.use { it.copyTo(out) }
    }
}
