/*
 * Holds reusable composable lambdas that each render one Text, with its string looked up through
 * str by key each time the lambda composes rather than when the object is created.
 */
package com.selritix.ui.mods

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

/** Singleton lambda holder for `ModsTab.kt` strings. */
internal object ComposableSingletonsModsTab {
    /**
     * The RowScope receiver lets these lambdas fill slots whose content is declared on RowScope;
     * the title and path lambdas take no receiver.
     */
    val importFileLabel: @Composable RowScope.() -> Unit = { Text(str("mods.import.file")) }
    val importFolderLabel: @Composable RowScope.() -> Unit = { Text(str("mods.import.folder")) }
    val removeTitle: @Composable () -> Unit = { Text(str("mods.remove.title")) }
    /**
     * Uses the same mods.remove key as removeLabel, so both show identical text.
     */
    val confirmRemoveLabel: @Composable RowScope.() -> Unit = { Text(str("mods.remove")) }
    val removeCancelLabel: @Composable RowScope.() -> Unit = { Text(str("action.cancel")) }
    val removeLabel: @Composable RowScope.() -> Unit = { Text(str("mods.remove")) }
    val whereOkLabel: @Composable RowScope.() -> Unit = { Text(str("action.ok")) }
    /**
     * Shares the action.cancel key with removeCancelLabel.
     */
    val whereCancelLabel: @Composable RowScope.() -> Unit = { Text(str("action.cancel")) }
    val whereTitle: @Composable () -> Unit = { Text(str("mods.where.title")) }
    val pathLabel: @Composable () -> Unit = { Text(str("mods.where.label")) }
}
