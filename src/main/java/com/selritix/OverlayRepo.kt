package com.selritix

import android.content.Context
import java.io.File

/**
 * Overlay art: image packs listed by the remote catalogue ("overlays/catalog.json", a list of
 * {name, file}), each a zip whose images are kept in the app's overlay art folder.
 */
object OverlayRepo {
    class CatalogEntry(val name: String, val file: String)

    private val IMAGE = Regex(".*\\.(png|jpe?g|webp)", RegexOption.IGNORE_CASE)

    fun dir(context: Context) = File(context.filesDir, "overlay_art")

    /** The art kept so far. */
    fun installed(context: Context): List<File> = dir(context).walk().filter { it.isFile }.sortedBy { it.name }.toList()

    /** The catalogue; empty when it cannot be read. */
    suspend fun fetchCatalog(): List<CatalogEntry> = runCatching {
        remoteEntries("overlays/catalog.json").map { CatalogEntry(it.getString("name"), it.getString("file")) }
    }.getOrDefault(emptyList())

    /** Downloads [entry]'s pack and keeps its images; how many, 0 when the download or the pack failed. */
    suspend fun downloadFromCatalog(context: Context, entry: CatalogEntry): Int {
        val zip = File(context.cacheDir, "overlay-art.zip")
        return try {
            unzip(RemoteHost.download(entry.file, zip), dir(context), keep = IMAGE::matches)
        } catch (e: Exception) {
            0
        } finally {
            zip.delete()
        }
    }
}
