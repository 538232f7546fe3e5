package com.selritix

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import java.io.File

/** Covers the user chose for games, kept as one picture per game under the app's files. */
object CustomCovers {
    /** Bumped whenever a cover is set or removed, so shown covers look again. */
    val version: MutableIntState = mutableIntStateOf(0)

    /** The game's chosen cover; null when it has none. */
    fun fileFor(context: Context, game: GameInfo): File? =
        File(context.filesDir, "covers/${game.settingsKey}.png").takeIf { it.isFile }
}
