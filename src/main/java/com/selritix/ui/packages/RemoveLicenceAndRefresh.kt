/*
 * Deletes one licence file on the IO dispatcher, then rereads the licence list and sets a
 * localized message saying whether the delete worked.
 */
package com.selritix.ui.packages

import androidx.compose.runtime.MutableState

import com.selritix.i18n.I18n

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RemoveLicenceAndRefresh(
    private val file: File,
    private val licences: MutableState<List<File>>,
    private val message: MutableState<String>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val deleted = withContext(Dispatchers.IO) { DeleteLicenceFile(file)() }
        // The list is reread whether or not the delete succeeded.
        licences.value = readLicences()
        message.value =
            if (deleted) I18n.get("packages.licence.removed")
            else I18n.get("packages.licence.remove.failed")
    }
}
