package com.selritix

import androidx.core.content.edit
import com.selritix.runtime.MainActivityRuntime
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * The host of the remote catalogues and downloads (skins, overlay art, shaders, drivers, texture packs,
 * patches, game updates). Its base URL is one setting; paths below it are the repositories' own.
 */
object RemoteHost {
    private const val KEY = "remote.baseUrl"

    val baseUrl: String get() = MainActivityRuntime.prefs.getString(KEY, "").orEmpty().trimEnd('/')

    fun setBaseUrl(url: String) = MainActivityRuntime.prefs.edit { putString(KEY, url) }

    fun url(path: String): String = "$baseUrl/${path.trimStart('/')}"

    private fun open(path: String): HttpURLConnection {
        if (baseUrl.isEmpty()) throw IOException("no remote host set")
        val connection = URL(url(path)).openConnection() as HttpURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            connection.disconnect()
            if (connection.responseCode == HttpURLConnection.HTTP_NOT_FOUND) throw FileNotFoundException(path)
            throw IOException("HTTP ${connection.responseCode} for $path")
        }
        return connection
    }

    suspend fun getText(path: String): String = withContext(Dispatchers.IO) {
        val connection = open(path)
        try {
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Downloads [path] into [dest] (through a partial file, so a failed download leaves nothing behind),
     * reporting (bytes read, total or -1). Cancelling the calling coroutine stops it between chunks.
     */
    suspend fun download(path: String, dest: File, onProgress: (Long, Long) -> Unit = { _, _ -> }): File =
        withContext(Dispatchers.IO) {
            val connection = open(path)
            val partial = File(dest.path + ".part")
            try {
                val total = connection.contentLengthLong
                dest.parentFile?.mkdirs()
                connection.inputStream.use { input ->
                    partial.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var read = 0L
                        while (true) {
                            ensureActive()
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            read += n
                            onProgress(read, total)
                        }
                    }
                }
                if (!partial.renameTo(dest)) throw IOException("cannot write $dest")
                dest
            } finally {
                partial.delete()
                connection.disconnect()
            }
        }
}
