/*
 * Keeps the boot intro video: a clip the user picks is copied into the app's files, and the
 * bundled clip is used whenever no copy exists. importVideo writes to a partial file in the cache
 * first, so a failed or refused import leaves the current intro as it was.
 */
package com.selritix

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException

/** The boot intro video: the user's pick, copied into the app, or else the bundled R.raw.boot_intro. */
object BootIntro {
    enum class ImportResult { Ok, TooLarge, NotVideo, Unreadable }

    /** A short clip; anything longer than this is refused rather than copied. */
    const val MAX_BYTES = 32L shl 20

    fun file(context: Context) = File(context.filesDir, "boot_intro")

    fun uri(context: Context): Uri = file(context).takeIf { it.isFile }?.let(Uri::fromFile)
        ?: Uri.parse("android.resource://${context.packageName}/${R.raw.boot_intro}")

    fun importVideo(context: Context, uri: Uri): ImportResult {
        val part = File(context.cacheDir, "boot_intro.part")
        val result = try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                var size = 0L
                part.outputStream().use { out ->
                    val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                    // Stops reading once the size passes MAX_BYTES (32 MiB, 33554432 bytes), so at
                    // most one buffer past the limit is copied.
                    while (size <= MAX_BYTES) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        size += n
                    }
                }
                when {
                    // The container check comes first, so an oversized file that is not a video is
                    // reported as NotVideo.
                    !isVideo(part) -> ImportResult.NotVideo
                    size > MAX_BYTES -> ImportResult.TooLarge
                    else -> ImportResult.Ok
                }
            } ?: ImportResult.Unreadable
        } catch (e: IOException) {
            ImportResult.Unreadable
        } catch (e: SecurityException) {
            ImportResult.Unreadable
        }
        // Only an accepted clip replaces the kept intro; any other result discards the partial
        // copy.
        if (result == ImportResult.Ok) part.renameTo(file(context)) else part.delete()
        return result
    }

    /** The containers Android plays: MP4/MOV/3GP ("ftyp" at 4) and Matroska/WebM (EBML magic). */
    private fun isVideo(file: File): Boolean {
        val head = ByteArray(8)
        // A file shorter than 8 bytes cannot hold either header.
        if (file.inputStream().use { it.read(head) } < 8) return false
        return String(head, 4, 4, Charsets.ISO_8859_1) == "ftyp" ||
            head.take(4) == listOf(0x1A, 0x45, 0xDF, 0xA3).map(Int::toByte)
    }
}
