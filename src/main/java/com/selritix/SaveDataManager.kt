package com.selritix

import android.content.Context
import com.selritix.data.library.GameLibraryRepository
import com.selritix.runtime.MainActivityRuntime
import java.io.File

/**
 * The games' save data as the core keeps it: one folder per save under
 * `dev_hdd0/home/00000001/savedata`, each with the PARAM.SFO that names it.
 */
object SaveDataManager {
    class Entry(val dir: File, val title: String, val bytes: Long)

    fun dir(context: Context): File =
        File(GameLibraryRepository.installedDir(context).parentFile, "home/00000001/savedata")

    /** The saves by folder name; none before the app has started. */
    fun list(): List<Entry> {
        val root = MainActivityRuntime.instance?.let(::dir) ?: return emptyList()
        return root.listFiles().orEmpty().filter { it.isDirectory }.sortedBy { it.name }.map { save ->
            val sfo = runCatching { Ps3Sfo.parse(File(save, "PARAM.SFO").readBytes()) }.getOrNull()
            Entry(save, sfo?.get("TITLE") as? String ?: save.name, save.walk().filter { it.isFile }.sumOf { it.length() })
        }
    }

    fun delete(entry: Entry): Boolean = entry.dir.deleteRecursively()
}
