/*
 * Supplies the localized text slots of an exit confirmation: its title, its message, and the exit
 * and cancel labels. Each slot looks up its key through str when composed. The labels take
 * RowScope so they fit row-scoped content such as a button's.
 */
package com.selritix.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.selritix.i18n.str

internal object ComposableSingletonsNavigationDrawerKt {
    @JvmField
    internal var exitTitle: @Composable () -> Unit = { Text(str("games.exit.title")) }

    @JvmField
    internal var exitMessage: @Composable () -> Unit = { Text(str("games.exit.message")) }

    @JvmField
    internal var exitLabel: @Composable RowScope.() -> Unit = { Text(str("games.toolbar.exit")) }

    @JvmField
    internal var cancelLabel: @Composable RowScope.() -> Unit = { Text(str("action.cancel")) }
}
