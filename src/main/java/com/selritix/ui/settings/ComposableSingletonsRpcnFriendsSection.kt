package com.selritix.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.selritix.i18n.str

object `ComposableSingletons$RpcnFriendsSectionKt` {
    /**
     * Takes no receiver, unlike the two row-scoped labels below.
     */
    internal val `lambda$132887735`: @Composable () -> Unit = {
        Text(str("rpcn.friends.username"))
    }

    /**
     * The RowScope receiver lets this fill any slot expecting row content.
     */
    internal val `lambda$682414644`: @Composable RowScope.() -> Unit = {
        Text(str("rpcn.friends.add"))
    }

    internal val `lambda$823790841`: @Composable RowScope.() -> Unit = {
        Text(str("rpcn.friends.remove"))
    }
}
