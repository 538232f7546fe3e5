package com.selritix.ui.settings

import android.content.Context
import android.net.Uri
import com.selritix.SaveDataImporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Imports the archive picked through the SAF dialog, then reports the
// outcome on the main thread.
internal suspend fun importSaveArchive(
    context: Context,
    uri: Uri,
    onImported: (SaveDataImporter.Outcome) -> Unit,
) {
    val outcome = SaveDataImporter.importArchive(context, uri)
    // The import above runs on the caller's dispatcher; only the callback is switched to Main.
    withContext(Dispatchers.Main) { onImported(outcome) }
}
