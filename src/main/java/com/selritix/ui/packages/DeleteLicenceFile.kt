package com.selritix.ui.packages

import java.io.File

/**
 * Deletes one licence file and returns true only when it was actually removed.
 */
internal class DeleteLicenceFile(private val file: File) : () -> Boolean {
    // Any failure while deleting counts as not removed.
    override fun invoke(): Boolean =
        runCatching { file.delete() }.getOrDefault(false)
}
