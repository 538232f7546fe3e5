package com.selritix.ui.touch

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Tracks which directions are active while the user slides their thumb across the dpad.
 * Releases directions as soon as the touch leaves them and presses new ones as it moves.
 */
internal fun dpadPressTracker(
    active: MutableState<DpadState>,
): suspend AwaitPointerEventScope.() -> Unit = {
    try {
        while (true) {
            val event = awaitPointerEvent()
            // Only the first change is read, so a second finger on the pad is ignored.
            val change = event.changes.firstOrNull() ?: continue
            if (!change.pressed) {
                if (active.value.any()) {
                    releaseDpad(active.value)
                    active.value = DpadState()
                }
                continue
            }
            // Center and reach come from the current size on every event. A 200x120 pad gives
            // reach 60.
            val cx = size.width / 2f
            val cy = size.height / 2f
            val ndx = change.position.x - cx
            val ndy = change.position.y - cy
            val reach = minOf(cx, cy)
            val next = dpadStateAt(ndx, ndy, reach)
            // Only the difference is sent, so unchanged directions are not pressed again.
            if (next != active.value) {
                applyDpadDiff(active.value, next)
                active.value = next
            }
        }
    } finally {
        // Runs on cancellation too, so held directions are released.
        if (active.value.any()) {
            releaseDpad(active.value)
            active.value = DpadState()
        }
    }
}
