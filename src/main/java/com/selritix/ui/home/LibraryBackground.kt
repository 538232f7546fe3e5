package com.selritix.ui.home

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.selritix.runtime.MainActivityRuntime

import java.io.File
import java.io.InputStream
import java.net.URLConnection

/**
 * The pictures shown behind the library: each kept one has its own folder under the app's files,
 * holding the picture and its name; the selected one is remembered by its folder's name.
 */
object LibraryBackground {
    private const val SELECTED = "library.background"

    /** A kept background; [picture] is its picture file, for coil. */
    data class Saved(val name: String, val folder: File, val picture: File)

    /** What a theme file gave: the picture, or the key of the message that says why there is none. */
    class ThemeImport(val messageKey: String?, val file: File?, val name: String?)

    /** The selected background; null shows the default picture. */
    val current: MutableState<Saved?> = mutableStateOf(null)

    private fun root(context: Context) = File(context.filesDir, "library_backgrounds")

    private fun read(folder: File): Saved? {
        val picture = File(folder, "picture").takeIf { it.isFile } ?: return null
        return Saved(File(folder, "name").takeIf { it.isFile }?.readText() ?: folder.name, folder, picture)
    }

    /** The kept backgrounds, oldest first. */
    fun list(context: Context): List<Saved> =
        root(context).listFiles().orEmpty().sortedBy { it.name.toLongOrNull() }.mapNotNull(::read)

    /** The background selected in an earlier run, while it is still kept. */
    fun loadSaved(context: Context): Saved? =
        MainActivityRuntime.prefs.getString(SELECTED, null)?.let { read(File(root(context), it)) }

    /** Shows [saved] behind the library; null goes back to the default. */
    fun select(saved: Saved?) {
        current.value = saved
        MainActivityRuntime.prefs.edit().putString(SELECTED, saved?.folder?.name).apply()
    }

    /** Deletes [saved]; when it was shown, the default takes its place. */
    fun remove(saved: Saved) {
        saved.folder.deleteRecursively()
        if (current.value?.folder == saved.folder) select(null)
    }

    fun displayName(context: Context, uri: Uri): String? =
        runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        }.getOrNull() ?: uri.lastPathSegment?.substringAfterLast('/')

    /** A theme file starts with the PS3 theme magic "P3TF". */
    fun isTheme(context: Context, uri: Uri): Boolean =
        runCatching {
            context.contentResolver.openInputStream(uri)?.use { input ->
                ByteArray(4).let { input.read(it) == 4 && String(it, Charsets.US_ASCII) == "P3TF" }
            }
        }.getOrNull() == true

    /**
     * Takes the theme's background: the largest PNG or JPEG stored whole in the file. Pictures
     * stored compressed inside the theme are not read.
     */
    fun importTheme(context: Context, uri: Uri): ThemeImport {
        val name = displayName(context, uri)?.substringBeforeLast('.')
        val bytes = runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
        val picture = bytes?.let(::largestPicture) ?: return ThemeImport("library.bg.themeNoPicture", null, name)
        return ThemeImport(null, File(context.cacheDir, "theme_background").apply { writeBytes(picture) }, name)
    }

    fun keep(context: Context, theme: ThemeImport, name: String): Saved? =
        theme.file?.let { file -> keepStream(context, name) { file.inputStream() }.also { file.delete() } }

    fun keepPicture(context: Context, uri: Uri, name: String): Saved? =
        keepStream(context, name) { context.contentResolver.openInputStream(uri) }

    /** Copies what [open] gives into a new folder; what can't be read or decoded as a picture leaves nothing. */
    private fun keepStream(context: Context, name: String, open: () -> InputStream?): Saved? {
        val folder = generateSequence(System.currentTimeMillis()) { it + 1 }
            .map { File(root(context), it.toString()) }.first { !it.exists() }
        val saved = runCatching {
            folder.mkdirs()
            val picture = File(folder, "picture")
            open()!!.use { input -> picture.outputStream().use { input.copyTo(it) } }
            File(folder, "name").writeText(name)
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            picture.inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
            read(folder).takeIf { bounds.outWidth > 0 }
        }.getOrNull()
        if (saved == null) folder.deleteRecursively()
        return saved
    }

    /** The signatures that open a PNG ("\u0089PNG\r\n\u001a\n") and a JPEG, and the marks that close them. */
    private val PNG = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)
    private val PNG_END = "IEND".toByteArray()
    private val JPEG = byteArrayOf(-1, -40, -1)
    private val JPEG_END = byteArrayOf(-1, -39)

    private fun ByteArray.has(part: ByteArray, at: Int) = at + part.size <= size && part.indices.all { this[at + it] == part[it] }

    private fun ByteArray.find(part: ByteArray, from: Int) = (from..size - part.size).firstOrNull { has(part, it) }

    /** A theme holds icons beside its background, which is the largest of its pictures. */
    private fun largestPicture(bytes: ByteArray): ByteArray? {
        var best: ByteArray? = null
        for (start in bytes.indices) {
            // A PNG ends after its IEND chunk's type and CRC, a JPEG after its end marker.
            val end = when {
                bytes.has(PNG, start) -> bytes.find(PNG_END, start)?.plus(8)
                bytes.has(JPEG, start) -> bytes.find(JPEG_END, start)?.plus(2)
                else -> null
            } ?: continue
            if (end - start > (best?.size ?: 0)) best = bytes.copyOfRange(start, minOf(end, bytes.size))
        }
        return best
    }
}

/** A picture by the type its provider gives, else by its name's extension. */
fun isPicture(context: Context, uri: Uri): Boolean =
    (context.contentResolver.getType(uri) ?: URLConnection.guessContentTypeFromName(LibraryBackground.displayName(context, uri)))
        ?.startsWith("image/") == true
