/*
 * Runs a mod-folder import for one serial on the IO dispatcher, then hands the result and Compose
 * state holders to reportImport.
 */
package com.selritix.ui.mods

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.selritix.mods.ModImporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importModFolder(
    context: Context,
    serial: String,
    uri: Uri,
    importedFormat: String,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    refreshToken: MutableIntState,
) {
    // Suspends until the import finishes, so reporting always sees the final result.
    val result = withContext(Dispatchers.IO) {
        ModImporter.importFolder(context, serial, uri)
    }
    reportImport(importedFormat, busy, message, refreshToken, result)
}
