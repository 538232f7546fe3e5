package com.selritix.ui.settings

import androidx.compose.runtime.Composable

object `ComposableSingletons$RendererTabKt` {
    /**
     * A single shared instance, so every caller passes the same lambda.
     */
    internal val `lambda$-904198642`: @Composable () -> Unit = {
        OverlayArtSection()
    }
}
