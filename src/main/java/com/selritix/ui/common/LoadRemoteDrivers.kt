/*
 * Fetches the remote driver list on the IO dispatcher, then stores the result and clears the
 * loading flag back on the caller's context.
 */
package com.selritix.ui.common

import androidx.compose.runtime.MutableState
import com.selritix.CustomDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadRemoteDrivers(
    remote: MutableState<List<CustomDriver.RemoteDriver>?>,
    loadingRemote: MutableState<Boolean>
) {
    withContext(Dispatchers.IO) { CustomDriver.fetchRemote() }.also {
        remote.value = it
        loadingRemote.value = false
    }
}
