package com.selritix.ui.touch

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Route-level pointer observer on the Initial pass. It does **not** consume touches:
 * per-button consumers still receive every event.
 *
 * It counts how many fingers are currently down ([TouchControls.pointersDown]) and
 * notes a touch interaction whenever the count switches between zero and non-zero.
 */
object PressCountHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            try {
                while (true) {
                    // The Initial pass sees each event before child buttons can consume it, so the
                    // count stays accurate.
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    val down = event.changes.count { it.pressed }
                    val prev = TouchControls.pointersDown.intValue
                    TouchControls.pointersDown.intValue = down
                    // Only the zero/non-zero edge counts as an interaction. Going from 1 to 2
                    // fingers, or 2 to 1, is not noted.
                    if ((down > 0) != (prev > 0)) TouchControls.noteTouchInteraction()
                }
            } finally {
                // If the overlay leaves composition mid-touch the final "all
                // released" event is never delivered, so count down here or the
                // pointer count would stay latched.
                TouchControls.pointersDown.intValue = 0
            }
        }
    }
}
