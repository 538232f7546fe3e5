/*
 * Runs one picked-file mod import away from the main thread, then reports the outcome through the
 * screen's shared state. importPickedFile may instead park the file in the pending states and
 * return null; reportImport then clears busy and the message and does not refresh.
 */
package com.selritix.ui.mods

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importModFile(
    context: Context,
    uri: Uri,
    serial: String,
    pendingFile: MutableState<Uri?>,
    pendingMatches: MutableState<List<String>>,
    pendingPath: MutableState<String?>,
    importedFormat: String,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    refreshToken: MutableIntState,
) {
    // The import runs on Dispatchers.IO. reportImport runs only after it returns, back on the
    // calling coroutine's dispatcher.
    val result = withContext(Dispatchers.IO) {
        importPickedFile(context, uri, serial, pendingFile, pendingMatches, pendingPath)
    }
    reportImport(importedFormat, busy, message, refreshToken, result)
}
