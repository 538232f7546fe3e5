/*
 * Pairs an open descriptor with an optional staged file; close() releases both and ignores
 * failures.
 */
package com.selritix.ui.packages

import android.os.ParcelFileDescriptor
import java.io.File

internal class OpenedDocument(
    val descriptor: ParcelFileDescriptor,
    private val staged: File?,
) {
    fun close() {
        runCatching { descriptor.close() }
        staged?.let { runCatching { it.delete() } }
    }
}
