/*
 * Clears busy and reports a restore's outcome through status and a long toast. It restarts the app
 * only when the restore succeeded.
 */
package com.selritix.ui.settings

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.selritix.BackupManager
import com.selritix.i18n.I18n
import com.selritix.runtime.MainActivityRuntime

fun showImportResult(
    r: BackupManager.BackupResult,
    context: Context,
    busy: MutableState<Boolean>,
    status: MutableState<String>
) {
    busy.value = false
    // "%s" in the localized text becomes r.detail. On failure no restart follows, so the app keeps
    // running with this status set.
    status.value = if (r.ok) I18n.get("app.backup.imported").replace("%s", r.detail) else I18n.get("app.backup.failed").replace("%s", r.detail)
    Toast.makeText(context, status.value, Toast.LENGTH_LONG).show()
    // A successful restore needs a restart to take effect
    if (r.ok) MainActivityRuntime.restartApp(context)
}
