/*
 * Clears the busy flag and reports an export's outcome through status and a long toast.
 */
package com.selritix.ui.settings

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.selritix.BackupManager
import com.selritix.i18n.I18n

fun showExportResult(
    r: BackupManager.BackupResult,
    context: Context,
    busy: MutableState<Boolean>,
    status: MutableState<String>
) {
    busy.value = false
    // "%s" in the localized text becomes r.detail, so a failure shows, for example, "could not
    // open destination".
    status.value = if (r.ok) I18n.get("app.backup.exported").replace("%s", r.detail) else I18n.get("app.backup.failed").replace("%s", r.detail)
    Toast.makeText(context, status.value, Toast.LENGTH_LONG).show()
}
