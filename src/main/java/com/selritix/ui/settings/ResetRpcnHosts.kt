/*
 * Calls the bridge's rpcnResetHosts on the IO dispatcher, then sets status to the reset message
 * and passes the shared state holders to reload, like the add and delete helpers.
 */
package com.selritix.ui.settings

import androidx.compose.runtime.MutableState
import com.torbevo.Rpcs3Bridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resetRpcnHosts(msgHostsReset: String,
                           status: MutableState<String>,
                           host: MutableState<String>,
                           npid: MutableState<String>,
                           hasPassword: MutableState<Boolean>,
                           ipv6: MutableState<Boolean>,
                           hosts: MutableState<List<Pair<String, String>>>,
                           configured: MutableState<Boolean>,
                           signedInAs: MutableState<String>) {
    withContext(Dispatchers.IO) {
        Rpcs3Bridge.rpcnResetHosts()
    }
    // Any value the bridge call returns is discarded, so status shows msgHostsReset every time.
    status.value = msgHostsReset
    reload(host, npid, hasPassword, ipv6, hosts, configured, signedInAs)
}
