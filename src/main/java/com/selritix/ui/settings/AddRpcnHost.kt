/*
 * Asks the native bridge, on the IO dispatcher, to add an RPCN host from name and addr, then puts
 * either the bridge's error text or the success message into status and hands the shared state
 * holders to reload.
 */
package com.selritix.ui.settings

import androidx.compose.runtime.MutableState
import com.torbevo.Rpcs3Bridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun addRpcnHost(name: String, addr: String, msgHostAdded: String,
                        status: MutableState<String>,
                        host: MutableState<String>,
                        npid: MutableState<String>,
                        hasPassword: MutableState<Boolean>,
                        ipv6: MutableState<Boolean>,
                        hosts: MutableState<List<Pair<String, String>>>,
                        configured: MutableState<Boolean>,
                        signedInAs: MutableState<String>) {
    val err = withContext(Dispatchers.IO) {
        Rpcs3Bridge.rpcnAddHost(name, addr)
    }
    // A blank result counts as success and shows msgHostAdded. Any non-blank text is shown as the
    // error, and reload still runs afterwards.
    status.value = err.ifBlank { msgHostAdded }
    reload(host, npid, hasPassword, ipv6, hosts, configured, signedInAs)
}
