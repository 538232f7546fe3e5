/*
 * Passes the IPv6 flag straight to the bridge's rpcnSetIpv6 call.
 */
package com.selritix.ui.settings

import com.torbevo.Rpcs3Bridge

internal fun setRpcnIpv6(enabled: Boolean) = Rpcs3Bridge.rpcnSetIpv6(enabled)
