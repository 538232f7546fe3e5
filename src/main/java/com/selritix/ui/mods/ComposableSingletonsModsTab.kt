package com.selritix.ui.mods

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

/** Singleton lambda holder for `ModsTab.kt` strings. */
internal object ComposableSingletonsModsTab {
    /**
     * Each str lookup runs when its lambda is composed, not when this object loads, so shown text
     * follows the current language.
     */
    val lambda_1: @Composable RowScope.() -> Unit = { Text(str("mods.import.file")) }
    val lambda_2: @Composable RowScope.() -> Unit = { Text(str("mods.import.folder")) }
    val lambda_3: @Composable () -> Unit = { Text(str("mods.remove.title")) }
    val lambda_4: @Composable RowScope.() -> Unit = { Text(str("mods.remove")) }
    val lambda_5: @Composable RowScope.() -> Unit = { Text(str("action.cancel")) }
    val lambda_6: @Composable RowScope.() -> Unit = { Text(str("mods.remove")) }
    val lambda_7: @Composable RowScope.() -> Unit = { Text(str("action.ok")) }
    val lambda_8: @Composable RowScope.() -> Unit = { Text(str("action.cancel")) }
    /**
     * Title and label lambdas have no RowScope receiver, unlike the button lambdas.
     */
    val lambda_9: @Composable () -> Unit = { Text(str("mods.where.title")) }
    val lambda_10: @Composable () -> Unit = { Text(str("mods.where.label")) }
}
