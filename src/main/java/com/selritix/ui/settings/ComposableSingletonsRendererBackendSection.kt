/*
 * Keeps one shared row-scoped composable that shows a localized apply-and-restart label.
 */
package com.selritix.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.selritix.i18n.str

object `ComposableSingletons$RendererBackendSectionKt` {
    /**
     * The RowScope receiver matches row-based content slots, such as a button's.
     */
    internal val applyRestartLabel: @Composable RowScope.() -> Unit = {
        Text(str("backend.applyRestart"))
    }
}
