package com.selritix

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile
import org.json.JSONArray
import org.json.JSONObject

// Shared by the repositories that install packs (overlay art, shader packs, drivers).

/** The objects of the JSON array at [path] on the remote host: its lists of packs. */
internal suspend fun remoteEntries(path: String): List<JSONObject> =
    JSONArray(RemoteHost.getText(path)).let { list -> (0 until list.length()).map(list::getJSONObject) }

/**
 * Unpacks the files of [zip] that [keep] accepts into [dest], reporting (entries done, entries in
 * all) after each, and stops with an IOException once [isCancelled]; names that climb out of
 * [dest] are skipped. Returns how many files it wrote.
 */
internal fun unzip(
    zip: File,
    dest: File,
    keep: (String) -> Boolean = { true },
    onEntry: (Int, Int) -> Unit = { _, _ -> },
    isCancelled: () -> Boolean = { false },
): Int = ZipFile(zip).use { archive ->
    val entries = archive.entries().toList()
    var written = 0
    entries.forEachIndexed { i, entry ->
        if (isCancelled()) throw IOException("cancelled")
        val out = File(dest, entry.name)
        if (!entry.isDirectory && keep(entry.name) && out.canonicalPath.startsWith(dest.canonicalPath + File.separator)) {
            out.parentFile?.mkdirs()
            archive.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
            written++
        }
        onEntry(i + 1, entries.size)
    }
    written
}

/** Runs [use] on a copy of what [uri] holds, in the cache; the copy is deleted afterwards. */
internal inline fun <T> withCopy(context: Context, uri: Uri, use: (File) -> T): T {
    val copy = File.createTempFile("picked", ".zip", context.cacheDir)
    try {
        context.contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
        return use(copy)
    } finally {
        copy.delete()
    }
}
