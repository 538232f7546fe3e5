/*
 * Handles one press at a time: the outer loop waits for any pressed pointer, the inner loop
 * follows that pointer's id through later events, and a drag flag decides whether the selected
 * button is cleared afterwards.
 */
package com.selritix.ui.touch

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Consumes every pointer change it sees. A press that is released without moving
 * more than 8 px from where it went down clears the selected button.
 */
object ButtonDragHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                val press = awaitPointerEvent()
                val first = press.changes.firstOrNull { it.pressed }
                press.changes.forEach { it.consume() }
                if (first == null) continue
                val downAt = first.position
                var dragged = false
                var lastChange: PointerInputChange = first
                while (true) {
                    val ev = awaitPointerEvent()
                    ev.changes.forEach { it.consume() }
                    // If the tracked pointer is missing from an event, tracking ends as if it were
                    // released, so an undragged press still clears the selection.
                    val c = ev.changes.firstOrNull { it.id == lastChange.id } ?: break
                    lastChange = c
                    val dx = c.position.x - downAt.x
                    val dy = c.position.y - downAt.y
                    // Comparing squared distance with 64 avoids a square root: dx 6 and dy 6 give
                    // 72, which counts as a drag even though neither axis reached 8.
                    if (dx * dx + dy * dy > 64f) dragged = true
                    if (!c.pressed) break
                }
                if (!dragged) TouchControls.selectedButton.value = null
            }
        }
    }
}
