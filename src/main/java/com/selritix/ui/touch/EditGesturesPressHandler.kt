package com.selritix.ui.touch

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

/** Edit mode press: selects the button, then snaps it to the grid on release when grid snap is on. */
internal class EditGesturesPressHandler(
    private val cfg: TouchButtonCfg,
) : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(scope: PressGestureScope, offset: Offset) {
        TouchControls.selectedButton.value = cfg.id
        // False on cancellation; the button then stays selected but unsnapped.
        val released = scope.tryAwaitRelease()
        val b = OverlayDims.last
        if (released && TouchControls.gridSnap.value && b != null) {
            // Grid cell size: overlay width split into 24 columns
            val g = b.widthPx / 24f
            TouchControls.updateButton(cfg.id) { c ->
                c.copy(
                    xFrac = snapFracToGrid(c.xFrac, b.widthPx, g),
                    yFrac = snapFracToGrid(c.yFrac, b.heightPx, g),
                )
            }
        }
    }
}
