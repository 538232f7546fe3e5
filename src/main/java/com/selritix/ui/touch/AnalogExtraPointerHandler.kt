/*
 * Turns a touch on this element into a held digital key. The first pressed pointer sends a
 * key-down for the configured analog extra keycode. The finally block sends the key-up when that
 * pointer lifts or the gesture coroutine is cancelled.
 */
package com.selritix.ui.touch

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Hold-button for the configured analog-stick extra key. */
internal object AnalogExtraPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                val down = awaitPointerEvent().changes.firstOrNull { it.pressed } ?: continue
                // The down and up events are sent only when noteAnalogExtraHold returns true, not
                // on every touch.
                if (TouchControls.noteAnalogExtraHold(true)) {
                    sendDigital(TouchControls.analogExtraKeycode.intValue, true)
                }
                TouchControls.noteTouchInteraction()
                val pid = down.id
                try {
                    // Keep the key held until the same pointer lifts or disappears.
                    while (true) {
                        val ev = awaitPointerEvent().changes.firstOrNull { it.id == pid } ?: break
                        if (!ev.pressed) break
                    }
                } finally {
                    // Runs even on cancellation, so a press is not left held.
                    if (TouchControls.noteAnalogExtraHold(false)) {
                        sendDigital(TouchControls.analogExtraKeycode.intValue, false)
                    }
                }
            }
        }
    }
}
