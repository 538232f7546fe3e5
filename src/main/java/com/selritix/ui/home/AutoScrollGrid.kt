/*
 * Scrolls the grid once per frame by the controller's scroll velocity times 1500 dp per second. It
 * loops until the coroutine is cancelled.
 */
package com.selritix.ui.home

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.abs

suspend fun autoScrollGrid(density: Density, gridState: LazyGridState) {
    var lastFrame = withFrameNanos { it }
    while (true) {
        val now = withFrameNanos { it }
        // Each frame gap is capped at 50 ms, so after a stall the grid scrolls at most 0.05 s
        // worth.
        val dt = ((now - lastFrame).coerceAtMost(50_000_000L)) / 1_000_000_000f
        lastFrame = now

        val velocity = HomeInputController.scrollVelocity.floatValue
        // Velocities of magnitude 0.08 or less leave the grid still.
        if (abs(velocity) > 0.08f) {
            val pxPerSecond = density.run { 1500.dp.toPx() }
            gridState.scrollBy(velocity * pxPerSecond * dt)
        }
    }
}
