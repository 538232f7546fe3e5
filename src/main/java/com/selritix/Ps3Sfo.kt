package com.selritix

import com.selritix.runtime.MainActivityRuntime
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reader of PARAM.SFO, the key/value file that names a game: a 20-byte header (magic "\0PSF",
 * version, key table offset, data table offset, entry count), then 16 bytes per entry (key offset,
 * format, used length, maximum length, data offset), the NUL-terminated keys, and the values.
 */
object Ps3Sfo {
    private const val MAGIC = 0x46535000 // "\0PSF" read little-endian
    private const val FORMAT_INT32 = 0x0404

    /**
     * The entries by key: UTF-8 values as String (trailing NULs dropped), int32 values as Int.
     * Null for anything that is not a whole PARAM.SFO, truncated files included.
     */
    fun parse(data: ByteArray): Map<String, Any>? = runCatching {
        val buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
        if (buf.getInt(0) != MAGIC) return null
        val keyTable = buf.getInt(8)
        val dataTable = buf.getInt(12)
        val count = buf.getInt(16)
        (0 until count).associate { i ->
            val entry = 20 + i * 16
            val keyStart = keyTable + (buf.getShort(entry).toInt() and 0xFFFF)
            var keyEnd = keyStart
            while (data[keyEnd] != 0.toByte()) keyEnd++
            val format = buf.getShort(entry + 2).toInt() and 0xFFFF
            val length = buf.getInt(entry + 4)
            val offset = dataTable + buf.getInt(entry + 12)
            // copyOfRange throws past the end, so a truncated value fails the whole file.
            val raw = data.copyOfRange(offset, offset + length)
            String(data, keyStart, keyEnd - keyStart, Charsets.UTF_8) to
                if (format == FORMAT_INT32) buf.getInt(offset) else String(raw, Charsets.UTF_8).trimEnd('\u0000')
        }
    }.getOrNull()

    /** An add-on's licensed content (an EDAT file: "NPD" header, content id at 0x10) installed for a game. */
    data class Dlc(val contentId: String, val file: File)

    /** The folder of the installed title [serial], when there is one. */
    fun installDir(serial: String): File? =
        File(MainActivityRuntime.coreDir, "dev_hdd0/game/$serial").takeIf { it.isDirectory }

    /** The add-ons installed in [serial]'s folder, one per content id; the game's own content ([contentId]) is none. */
    fun installedDlc(serial: String?, contentId: String): List<Dlc> {
        val dir = serial?.let(::installDir) ?: return emptyList()
        return dir.walk().filter { it.isFile && it.name.endsWith(".edat", true) }.mapNotNull { file ->
            val head = file.inputStream().use { input -> ByteArray(0x40).takeIf { input.read(it) == it.size } }
            if (head == null || String(head, 0, 4, Charsets.US_ASCII) != "NPD\u0000") return@mapNotNull null
            Dlc(String(head, 0x10, 0x30, Charsets.US_ASCII).trimEnd('\u0000'), file)
        }.filter { it.contentId != contentId }.distinctBy { it.contentId }.sortedBy { it.contentId }.toList()
    }
}
