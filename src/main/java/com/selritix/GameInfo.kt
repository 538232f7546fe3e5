package com.selritix

import android.net.Uri
import java.io.File

enum class GamePlatform { PS3 }

/**
 * One game of the library. [settingsKey] names the game's stored settings: its serial, or the file
 * stem when the game has none; [fileStemKey] is that stem.
 */
data class GameInfo(
    val uri: Uri,
    val title: String,
    val serial: String?,
    val platform: GamePlatform = GamePlatform.PS3,
    /** "FOLDER" for a disc folder or installed title, else the file extension in upper case. */
    val containerFormat: String = "FOLDER",
    val fileStemKey: String = uri.lastPathSegment.orEmpty().substringAfterLast('/').substringAfterLast(':')
        .substringBeforeLast('.'),
    val settingsKey: String = serial ?: fileStemKey,
    /** Anything coil loads (File, Uri); null when the game has no cover. */
    val coverModel: Any? = null,
    val discIconFile: File? = null,
    /** Installed from a package rather than a disc. */
    val isPsn: Boolean = false,
)
