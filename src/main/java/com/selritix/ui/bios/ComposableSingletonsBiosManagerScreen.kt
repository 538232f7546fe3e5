/*
 * Holds shared label lambdas, each rendering one localized string with str inside a RowScope.
 */
package com.selritix.ui.bios

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

internal object ComposableSingletonsBiosManagerScreen {
    @JvmField
    var backLabel: @Composable (RowScope.() -> Unit) =
        { Text(text = str("action.back")) }

    @JvmField
    var systemPickerLabel: @Composable (RowScope.() -> Unit) =
        { Text(text = str("packages.select.external")) }
}
