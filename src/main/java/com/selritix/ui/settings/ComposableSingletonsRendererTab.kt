/*
 * Wraps OverlayArtSection in one stored composable lambda for reuse as content.
 */
package com.selritix.ui.settings

import androidx.compose.runtime.Composable

object `ComposableSingletons$RendererTabKt` {
    internal val overlayArtSection: @Composable () -> Unit = {
        OverlayArtSection()
    }
}
