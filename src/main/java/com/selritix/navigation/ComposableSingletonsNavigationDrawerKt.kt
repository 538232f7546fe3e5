package com.selritix.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.selritix.i18n.str

internal object ComposableSingletonsNavigationDrawerKt {
    /**
     * Exit-confirmation title and message, looked up by key on each composition.
     */
    @JvmField
    internal var lambda1304889935: @Composable () -> Unit = { Text(str("games.exit.title")) }

    @JvmField
    internal var lambda1032453648: @Composable () -> Unit = { Text(str("games.exit.message")) }

    /**
     * Exit and cancel labels take RowScope to fit button content slots.
     */
    @JvmField
    internal var lambda1535906696: @Composable RowScope.() -> Unit = { Text(str("games.toolbar.exit")) }

    @JvmField
    internal var lambda991034122: @Composable RowScope.() -> Unit = { Text(str("action.cancel")) }
}
