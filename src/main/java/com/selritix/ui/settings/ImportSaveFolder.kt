/*
 * Imports save data from a picked folder and passes the outcome to onImported on the main thread.
 */
package com.selritix.ui.settings

import android.content.Context
import android.net.Uri
import com.selritix.SaveDataImporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importSaveFolder(
    context: Context,
    uri: Uri,
    onImported: (SaveDataImporter.Outcome) -> Unit,
) {
    // The import runs on the caller's dispatcher; only the callback below is moved to the main
    // thread.
    val outcome = SaveDataImporter.importFolder(context, uri)
    withContext(Dispatchers.Main) { onImported(outcome) }
}
