/*
 * Stores shared composable lambdas that render localized friend-list labels: a username label plus
 * add and remove actions.
 */
package com.selritix.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.selritix.i18n.str

object `ComposableSingletons$RpcnFriendsSectionKt` {
    /**
     * Takes no receiver, unlike the two row-scoped labels below.
     */
    internal val friendUsernameLabel: @Composable () -> Unit = {
        Text(str("rpcn.friends.username"))
    }

    internal val addFriendLabel: @Composable RowScope.() -> Unit = {
        Text(str("rpcn.friends.add"))
    }

    internal val removeFriendLabel: @Composable RowScope.() -> Unit = {
        Text(str("rpcn.friends.remove"))
    }
}
