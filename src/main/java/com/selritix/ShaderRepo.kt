package com.selritix

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.edit
import androidx.documentfile.provider.DocumentFile
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.home.LibraryBackground
import java.io.File
import java.io.IOException

/**
 * Post-processing shader packs: folders holding shader presets (.slangp), imported from a zip or a
 * folder, or downloaded from the remote list ("shaders/sources.json", {name, file}). The core runs
 * the [chain] preset over each frame.
 */
object ShaderRepo {
    const val PRESET = "slangp"
    private const val CHAIN = "renderer.shaderChain"

    class InstalledPack(val name: String, val dir: File)

    class ShaderSource(val name: String, val file: String)

    /** The path of the chosen preset; null for none. */
    val chain = mutableStateOf(MainActivityRuntime.prefs.getString(CHAIN, null))

    fun setChain(path: String?) {
        chain.value = path
        MainActivityRuntime.prefs.edit { putString(CHAIN, path) }
    }

    private fun dir(context: Context) = File(context.filesDir, "shaders")

    fun listInstalled(context: Context): List<InstalledPack> = dir(context).listFiles().orEmpty()
        .filter { it.isDirectory && !it.name.startsWith(".") }.sortedBy { it.name.lowercase() }.map { InstalledPack(it.name, it) }

    /** The packs to download; empty when the list cannot be read. */
    suspend fun sources(): List<ShaderSource> = runCatching {
        remoteEntries("shaders/sources.json").map { ShaderSource(it.getString("name"), it.getString("file")) }
    }.getOrDefault(emptyList())

    fun delete(pack: InstalledPack) {
        pack.dir.deleteRecursively()
        if (chain.value?.startsWith(pack.dir.path + File.separator) == true) setChain(null)
    }

    /**
     * Downloads [source] and installs it, reporting the bytes and then the files; stops with an
     * IOException once [isCancelled], or when the download or the pack fails.
     */
    suspend fun download(
        context: Context,
        source: ShaderSource,
        onDownload: (Long, Long) -> Unit,
        onExtract: (Int, Int) -> Unit,
        isCancelled: () -> Boolean,
    ): InstalledPack {
        val zip = File(context.cacheDir, "shader-pack.zip")
        try {
            RemoteHost.download(source.file, zip) { done, total ->
                if (isCancelled()) throw IOException("cancelled")
                onDownload(done, total)
            }
            return install(context, source.name) { unzip(zip, it, onEntry = onExtract, isCancelled = isCancelled) }
        } finally {
            zip.delete()
        }
    }

    /** Installs the zip that [uri] names; the pack's name. */
    fun importFromZip(context: Context, uri: Uri): String = withCopy(context, uri) { zip ->
        install(context, LibraryBackground.displayName(context, uri)?.substringBeforeLast('.') ?: "shaders") { unzip(zip, it) }
    }.name

    /** Installs the folder that [uri] names (a document tree or a file path); the pack's name. */
    fun importFromTree(context: Context, uri: Uri): String {
        val root = if (uri.scheme == "content") DocumentFile.fromTreeUri(context, uri)!! else DocumentFile.fromFile(File(uri.path!!))
        return install(context, root.name ?: "shaders") { SaveDataImporter.copy(context, root, it) }.name
    }

    /** Fills a scratch folder with [fill], then puts it in place as the pack [name], unless it holds no preset. */
    private fun install(context: Context, name: String, fill: (File) -> Unit): InstalledPack {
        val scratch = File(dir(context), ".incoming").apply { deleteRecursively(); mkdirs() }
        try {
            fill(scratch)
            if (scratch.walk().none { it.extension == PRESET }) throw IOException("no shader preset in $name")
            val target = File(dir(context), name).apply { deleteRecursively() }
            if (!scratch.renameTo(target)) throw IOException("cannot write $target")
            return InstalledPack(name, target)
        } finally {
            scratch.deleteRecursively()
        }
    }
}
