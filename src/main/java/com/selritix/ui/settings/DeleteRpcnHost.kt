/*
 * Asks the native bridge, on the IO dispatcher, to delete the RPCN host given by desc and addr,
 * reports the outcome in status, then passes the shared state holders to reload.
 */
package com.selritix.ui.settings

import androidx.compose.runtime.MutableState
import com.torbevo.Rpcs3Bridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteRpcnHost(desc: String, addr: String, msgHostRemoved: String,
                           status: MutableState<String>,
                           host: MutableState<String>,
                           npid: MutableState<String>,
                           hasPassword: MutableState<Boolean>,
                           ipv6: MutableState<Boolean>,
                           hosts: MutableState<List<Pair<String, String>>>,
                           configured: MutableState<Boolean>,
                           signedInAs: MutableState<String>) {
    val err = withContext(Dispatchers.IO) {
        Rpcs3Bridge.rpcnDelHost(desc, addr)
    }
    // Non-blank bridge text is shown as the error, and only a blank result shows msgHostRemoved.
    // The reload below runs in both cases.
    status.value = err.ifBlank { msgHostRemoved }
    reload(host, npid, hasPassword, ipv6, hosts, configured, signedInAs)
}
