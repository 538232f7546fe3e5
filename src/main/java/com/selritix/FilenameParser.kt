package com.selritix

/** Reads a game's title and serial from a file name such as "Title (USA) [BLUS12345].iso". */
object FilenameParser {
    private val SERIAL = Regex("[A-Z]{4}-?\\d{5}")
    private val TAGS = Regex("\\[[^]]*]|\\([^)]*\\)")

    /** The title (the name less its extension and bracketed tags) and the serial it names, if any. */
    fun parse(fileName: String): Pair<String, String?> {
        val stem = fileName.substringBeforeLast('.')
        val title = stem.replace(TAGS, "").trim().ifEmpty { stem }
        return title to SERIAL.find(stem.uppercase())?.value?.replace("-", "")
    }
}
