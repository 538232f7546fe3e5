/*
 * Installs a driver from a content Uri on the IO dispatcher, marking the import as busy meanwhile;
 * on success it refreshes the installed list, selects the new driver and reports its name.
 */
package com.selritix.ui.common

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.selritix.CustomDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importDriver(
    installedOkMsg: String,
    importFailedMsg: String,
    busyId: MutableState<String?>,
    message: MutableState<String?>,
    context: Context,
    uri: Uri,
    installed: SnapshotStateList<CustomDriver.InstalledDriver>
) {
    // "import" marks the file import as the running operation
    busyId.value = "import"; message.value = null
    val res = withContext(Dispatchers.IO) { CustomDriver.installFromUri(context, uri) }
    // Busy is cleared before the result is checked, so success and failure both leave it null.
    busyId.value = null
    if (res != null) {
        refreshInstalled(installed, context); selectDriver(res.id)
        message.value = "$installedOkMsg ${res.name}"
    } else message.value = importFailedMsg
}
