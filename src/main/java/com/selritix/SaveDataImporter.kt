package com.selritix

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.util.zip.ZipInputStream

/**
 * Imports save data from a ZIP archive or a picked folder: each folder in it that holds a
 * PARAM.SFO is one save, placed under its SAVEDATA_DIRECTORY name and replacing a save of that name.
 */
object SaveDataImporter {
    /** [count] saves were imported: none when the pick held none or could not be read. */
    class Outcome(val count: Int)

    fun importArchive(context: Context, uri: Uri): Outcome = stage(context) { tmp ->
        context.contentResolver.openInputStream(uri)!!.use { raw ->
            val zip = ZipInputStream(raw)
            generateSequence { zip.nextEntry }.forEach { entry ->
                val out = File(tmp, entry.name)
                // A name that climbs out of the scratch folder is skipped.
                if (!out.canonicalPath.startsWith(tmp.canonicalPath + File.separator)) return@forEach
                if (entry.isDirectory) out.mkdirs()
                else out.apply { parentFile?.mkdirs() }.outputStream().use { zip.copyTo(it) }
            }
        }
    }

    fun importFolder(context: Context, uri: Uri): Outcome = stage(context) { tmp ->
        val root = if (uri.scheme == "content") DocumentFile.fromTreeUri(context, uri)
        else DocumentFile.fromFile(File(uri.path!!))
        copy(context, root!!, File(tmp, root.name ?: "save"))
    }

    internal fun copy(context: Context, doc: DocumentFile, to: File) {
        if (doc.isDirectory) {
            to.mkdirs()
            doc.listFiles().forEach { child -> child.name?.let { copy(context, child, File(to, it)) } }
        } else {
            context.contentResolver.openInputStream(doc.uri)?.use { input -> to.outputStream().use { input.copyTo(it) } }
        }
    }

    /** Unpacks into a scratch folder, then moves each save found there into place. */
    private fun stage(context: Context, unpack: (File) -> Unit): Outcome {
        val tmp = File(context.cacheDir, "savedata-import").apply { deleteRecursively(); mkdirs() }
        try {
            if (runCatching { unpack(tmp) }.isFailure) return Outcome(0)
            val saves = tmp.walk().filter { File(it, "PARAM.SFO").isFile }.toList()
            saves.forEach { save ->
                val sfo = Ps3Sfo.parse(File(save, "PARAM.SFO").readBytes())
                val name = (sfo?.get("SAVEDATA_DIRECTORY") as? String)?.takeIf { it.matches(Regex("[\\w-]+")) }
                    ?: save.name
                val target = File(SaveDataManager.dir(context), name)
                target.deleteRecursively()
                save.copyRecursively(target)
            }
            return Outcome(saves.size)
        } finally {
            tmp.deleteRecursively()
        }
    }
}
