package com.selritix

import android.content.Context
import com.selritix.i18n.I18n
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.zip.ZipFile
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.runBlocking

/**
 * Installs a texture pack from the catalogue for one game: downloads its zip, checks it, unpacks it and
 * puts it in the core's texture folder under the game's serial, in place of the pack there before.
 */
object TexturePackInstaller {
    sealed interface Progress {
        class Downloading(val read: Long, val total: Long) : Progress
        data object Verifying : Progress
        class Extracting(val done: Int, val total: Int) : Progress
        data object Installing : Progress
    }

    /** [error] is null when the install was cancelled. */
    class Outcome(val ok: Boolean, val error: String? = null)

    /** The installed packs: one folder per game serial in the core's data folder. */
    fun dir(context: Context): File = File(context.filesDir, "core/textures")

    /** Blocks until the pack is installed, failed or, when [isCancelled] turns true, cancelled; it leaves nothing half done. */
    fun install(
        context: Context,
        pack: TextureCatalog.Pack,
        targetSerial: String,
        onProgress: (Progress) -> Unit,
        isCancelled: () -> Boolean,
    ): Outcome {
        val work = File(context.cacheDir, "textures/${pack.id}")
        val zip = File(work.path + ".zip")
        try {
            work.deleteRecursively()
            runBlocking {
                RemoteHost.download(pack.file, zip) { read, total ->
                    if (isCancelled()) throw CancellationException()
                    onProgress(Progress.Downloading(read, if (total > 0) total else pack.size))
                }
            }
            onProgress(Progress.Verifying)
            val digest = MessageDigest.getInstance("SHA-256")
            DigestInputStream(zip.inputStream(), digest).use { it.copyTo(OutputStream.nullOutputStream()) }
            if (!digest.digest().joinToString("") { "%02x".format(it) }.equals(pack.sha256, ignoreCase = true)) {
                return Outcome(false, I18n.get("textures.online.checksum"))
            }
            ZipFile(zip).use { archive ->
                val entries = archive.entries().toList().filterNot { it.isDirectory }
                entries.forEachIndexed { done, entry ->
                    if (isCancelled()) return Outcome(false)
                    onProgress(Progress.Extracting(done, entries.size))
                    val out = File(work, entry.name).apply { parentFile?.mkdirs() }
                    archive.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                }
                onProgress(Progress.Extracting(entries.size, entries.size))
            }
            onProgress(Progress.Installing)
            val target = File(dir(context), targetSerial)
            target.deleteRecursively()
            target.parentFile?.mkdirs()
            if (!work.renameTo(target)) throw IOException("cannot write $target")
            return Outcome(true)
        } catch (e: CancellationException) {
            return Outcome(false)
        } catch (e: IOException) {
            return Outcome(false, I18n.get("textures.online.failed").format(e.message))
        } finally {
            zip.delete()
            work.deleteRecursively()
        }
    }
}
