/*
 * Re-fetches the remote driver list off the main thread, replacing the stored list and clearing
 * the loading flag once the fetch returns.
 */
package com.selritix.ui.common

import androidx.compose.runtime.MutableState
import com.selritix.CustomDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reloadRemoteDrivers(
    remote: MutableState<List<CustomDriver.RemoteDriver>?>,
    loadingRemote: MutableState<Boolean>
) {
    withContext(Dispatchers.IO) { CustomDriver.fetchRemote() }.also {
        remote.value = it
        loadingRemote.value = false
    }
}
