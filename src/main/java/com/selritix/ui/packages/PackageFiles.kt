package com.selritix.ui.packages

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.compose.runtime.MutableState
import com.selritix.Ps3Sfo
import com.selritix.RemoteHost
import com.selritix.data.library.Licences
import com.selritix.i18n.I18n
import com.selritix.runtime.MainActivityRuntime
import com.selritix.updates.Ps3UpdateService
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Semaphore

private fun sfoOf(dir: File): Map<String, Any>? =
    runCatching { Ps3Sfo.parse(File(dir, "PARAM.SFO").readBytes()) }.getOrNull()

/** The titles installed in the core, by name: each folder of its game folder that holds a PARAM.SFO. */
internal fun readInstalled(): List<InstalledTitle> =
    File(MainActivityRuntime.coreDir, "dev_hdd0/game").listFiles().orEmpty().mapNotNull { dir ->
        val sfo = sfoOf(dir) ?: return@mapNotNull null
        // A disc game's updates (category GD) are installed as a folder of their own.
        val updates = sfo["CATEGORY"] == "GD"
        InstalledTitle(dir, dir.name, sfo["TITLE"] as? String ?: dir.name, updates, if (updates) sfo["APP_VER"] as? String else null)
    }.sortedBy { it.name.lowercase() }

/** The installed version of [serial] (its APP_VER), or null when nothing of it is installed. */
internal fun readInstalled(serial: String): String? = Ps3Sfo.installDir(serial)?.let(::sfoOf)?.get("APP_VER") as? String

internal fun readLicences(): List<File> = Licences.dir.listFiles { f -> isLicenceName(f.name) }.orEmpty().sortedBy { it.name }

/** The core's caches of one title (shaders, compiled code). */
internal fun cacheDirFor(titleId: String): File = File(MainActivityRuntime.coreDir, "cache/$titleId")

internal fun dirSize(dir: File): Long = dir.walk().filter { it.isFile }.sumOf { it.length() }

internal fun removeCacheFor(titleId: String): Boolean = cacheDirFor(titleId).deleteRecursively()

/** Licence files (.rap, .rif) are installed as keys; every other picked file is a package. */
internal fun isLicenceName(name: String): Boolean = name.endsWith(".rap", true) || name.endsWith(".rif", true)

/** A picked file's name as a file name: a document id ("primary:Download/x.rap") keeps its last part. */
internal fun stagedName(name: String): String = name.substringAfterLast('/').substringAfterLast(':')

/** Names in counting order: runs of digits compare as numbers ("part2" before "part10"), letters ignore case. */
internal object NaturalOrder : Comparator<String> {
    private val runs = Regex("\\d+|\\D+")

    override fun compare(a: String, b: String): Int {
        val x = runs.findAll(a).map { it.value }.iterator()
        val y = runs.findAll(b).map { it.value }.iterator()
        while (x.hasNext() && y.hasNext()) {
            val p = x.next()
            val q = y.next()
            val c = if (p[0].isDigit() && q[0].isDigit()) p.toBigInteger().compareTo(q.toBigInteger())
            else p.compareTo(q, ignoreCase = true)
            if (c != 0) return c
        }
        return x.hasNext().compareTo(y.hasNext())
    }
}

/**
 * Opens a picked file for the core, which seeks in it: a stream without a size (a provider's pipe)
 * is first copied to the cache, and the copy goes when the document is closed.
 */
internal fun openForInstall(context: Context, uri: Uri, name: String): OpenedDocument {
    val failure = ExternalPickFailure(I18n.get("packages.openFailed").format(name))
    val fd = runCatching { context.contentResolver.openFileDescriptor(uri, "r") }.getOrNull() ?: throw failure
    if (fd.statSize >= 0) return OpenedDocument(fd, null)
    val staged = File(context.cacheDir, stagedName(name))
    runCatching { ParcelFileDescriptor.AutoCloseInputStream(fd).use { input -> staged.outputStream().use { input.copyTo(it) } } }
        .onFailure { staged.delete(); throw failure }
    return OpenedDocument(ParcelFileDescriptor.open(staged, ParcelFileDescriptor.MODE_READ_ONLY), staged)
}

/** Dotted versions by number, part by part ("01.10" after "1.9"); a missing part is 0. */
internal fun compareVersions(a: String, b: String): Int {
    val x = a.split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}

internal fun stageFor(installed: String?, newest: Ps3UpdateService.Ps3Update?): Stage = when {
    newest == null -> Stage.NonePublished
    installed != null && compareVersions(newest.version, installed) <= 0 -> Stage.UpToDate
    else -> Stage.Available
}

/** Shows the earliest transfer on the wire (its update and how far it is), or none once none is. */
internal fun showWire(
    wire: ConcurrentHashMap<Int, Float>,
    queue: List<Ps3UpdateService.Ps3Update>,
    fetching: MutableState<Pair<String, Float>?>,
) {
    fetching.value = wire.keys.minOrNull()?.let { slot -> "${queue[slot].titleId} ${queue[slot].version}" to (wire[slot] ?: 0f) }
}

/** Downloads [update] into the cache for [slot]'s result; the wire is free again after it, whatever happened. */
internal suspend fun downloadOne(
    results: List<CompletableDeferred<Result<File>>>,
    slot: Int,
    update: Ps3UpdateService.Ps3Update,
    wire: ConcurrentHashMap<Int, Float>,
    onWire: Semaphore,
    context: Context,
    queue: List<Ps3UpdateService.Ps3Update>,
    fetching: MutableState<Pair<String, Float>?>,
) {
    try {
        val file = File(context.cacheDir, "updates/${update.titleId}-${update.version}.pkg")
        results[slot].complete(runCatching {
            RemoteHost.download(update.path, file) { read, total ->
                if (total > 0) wire[slot] = read.toFloat() / total
                showWire(wire, queue, fetching)
            }
        })
    } finally {
        wire.remove(slot)
        showWire(wire, queue, fetching)
        onWire.release()
    }
}
