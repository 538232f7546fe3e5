/*
 * Runs setRpcnIpv6 on the IO dispatcher, suspending the caller until the call returns.
 */
package com.selritix.ui.settings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun setRpcnIpv6OnIo(enabled: Boolean) =
    withContext(Dispatchers.IO) { setRpcnIpv6(enabled) }
