package com.selritix.ui.touch

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pass-through pressure modifier: while it is touched, [TouchControls.pressureModifierHeld]
 * is set and the pressure of the held buttons is reapplied. It consumes no input.
 */
internal object PressureModifierHandler : PointerInputEventHandler {
    /**
     * Only the first change of each event is looked at, so a second finger on this control never
     * starts or ends the hold.
     */
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                val ev = awaitPointerEvent()
                val mine = ev.changes.firstOrNull() ?: continue
                if (!mine.pressed) continue
                TouchControls.pressureModifierHeld.value = true
                TouchControls.reapplyPressureToHeldButtons()
                TouchControls.noteTouchInteraction()
                try {
                    // Stay held until the same pointer lifts or disappears.
                    while (true) {
                        val e = awaitPointerEvent()
                        // A tracked pointer missing from an event counts as lifted.
                        val c = e.changes.firstOrNull { it.id == mine.id } ?: break
                        if (!c.pressed) break
                    }
                } finally {
                    TouchControls.pressureModifierHeld.value = false
                    TouchControls.reapplyPressureToHeldButtons()
                }
            }
        }
    }
}
