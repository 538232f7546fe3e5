package com.selritix.ui.textures

import java.io.File

/**
 * An installed texture pack: the game serial, its folder, the number of files, the
 * total size and an optional game title.
 */
data class TexturePackItem(val serial: String, val directory: File, val fileCount: Int, val size: Long, val gameTitle: String? = null)
