package com.selritix.ui.touch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.unit.Density

/**
 * Stamps the overlay canvas size into [OverlayDims]. Re-runs whenever the canvas
 * size or density changes.
 */
class OverlayDimsUpdate(
    private val widthPx: Float,
    private val heightPx: Float,
    private val density: Density,
){
    @Composable
    operator fun invoke() = LaunchedEffect(widthPx, heightPx, density) {
        // Replaces the whole snapshot, so readers never see a width from one layout paired with a
        // height from another.
        OverlayDims.last = OverlayDims.Dims(widthPx, heightPx, density.density)
    }
}
