package com.selritix.data.library

import com.selritix.runtime.MainActivityRuntime
import java.io.File

/** The licences (.rap, named by content id) that unlock installed content, kept where the core reads them. */
object Licences {
    val dir: File get() = File(MainActivityRuntime.coreDir, "dev_hdd0/home/00000001/exdata")

    /** Copies the licence [file] into [dir] under its name; false when it can't. */
    fun installRap(file: File): Boolean =
        runCatching { file.copyTo(File(dir, file.name), overwrite = true) }.isSuccess
}
