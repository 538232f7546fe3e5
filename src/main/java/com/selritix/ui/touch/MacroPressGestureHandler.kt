/*
 * Turns one pointer stream into macro presses: the outer loop waits for a pressed change, fires
 * the macro down, then follows that pointer id until it lifts or vanishes and fires it up. The
 * down flag records whether a release is still owed.
 */
package com.selritix.ui.touch

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** Fires the macro on press and releases it when that pointer lifts or the gesture is cancelled. */
internal fun macroPressGestureHandler(
    macroId: TouchButtonId,
): suspend AwaitPointerEventScope.() -> Unit = {
    var down = false
    try {
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull() ?: continue
            if (change.pressed) {
                down = true
                TouchControls.fireMacro(macroId, owner = "touch", pressed = true) { kc, p ->
                    sendDigital(kc, p)
                }
                TouchControls.noteTouchInteraction()
                while (true) {
                    val e = awaitPointerEvent()
                    // Other pointers are ignored while this one is down.
                    val c = e.changes.firstOrNull { it.id == change.id }
                    if (c == null || !c.pressed) break
                }
                down = false
                TouchControls.fireMacro(macroId, owner = "touch", pressed = false) { kc, p ->
                    sendDigital(kc, p)
                }
            }
        }
    } catch (t: Throwable) {
        // Cancellation arrives as a throw, so the owed release is sent before rethrowing.
        if (down) {
            TouchControls.fireMacro(macroId, owner = "touch", pressed = false) { kc, p ->
                sendDigital(kc, p)
            }
        }
        throw t
    }
}
