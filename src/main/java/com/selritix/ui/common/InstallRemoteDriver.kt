/*
 * Downloads a remote driver on the IO dispatcher; on success it refreshes the installed list,
 * selects the new driver and reports its name, otherwise it shows the download failure message.
 */
package com.selritix.ui.common

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.selritix.CustomDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun installRemoteDriver(
    driver: CustomDriver.RemoteDriver,
    installedOkMsg: String,
    downloadFailedMsg: String,
    busyId: MutableState<String?>,
    message: MutableState<String?>,
    context: Context,
    installed: SnapshotStateList<CustomDriver.InstalledDriver>
) {
    // The driver's own id marks which download is running, and the old message is cleared for this
    // attempt.
    busyId.value = driver.id; message.value = null
    val res = withContext(Dispatchers.IO) { CustomDriver.download(context, driver) }
    busyId.value = null
    if (res != null) {
        refreshInstalled(installed, context); selectDriver(res.id)
        message.value = "$installedOkMsg ${res.name}"
    } else message.value = downloadFailedMsg
}
