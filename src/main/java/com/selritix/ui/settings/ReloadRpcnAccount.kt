/*
 * Hands the RPCN account screen's seven Compose states to reload, in their declared order.
 */
package com.selritix.ui.settings

import androidx.compose.runtime.MutableState

/**
 * The expression body returns reload's result, so this function's type follows reload.
 */
internal suspend fun reloadRpcnAccount(
    host: MutableState<String>,
    npid: MutableState<String>,
    hasPassword: MutableState<Boolean>,
    ipv6: MutableState<Boolean>,
    hosts: MutableState<List<Pair<String, String>>>,
    configured: MutableState<Boolean>,
    signedInAs: MutableState<String>,
) = reload(host, npid, hasPassword, ipv6, hosts, configured, signedInAs)
