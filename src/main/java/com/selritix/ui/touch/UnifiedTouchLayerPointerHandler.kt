/*
 * Reads one pointer stream and turns it into button and d-pad input. On each event, held fingers
 * outside the foreign rectangles are hit-tested against the button circles and the d-pad circle.
 * The pressed set and d-pad state are then rebuilt from scratch and diffed against the previous
 * ones kept in two Ref cells, and only the differences are sent as presses or releases. A
 * per-pointer map remembers what each finger holds under the glide mode. When the loop ends, the
 * finally block releases everything.
 */
package com.selritix.ui.touch

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

/**
 * Single Compose pointer layer: one touch stream drives the buttons and the d-pad.
 */
internal class UnifiedTouchLayerPointerHandler(
    private val dpadHit: UnifiedHit,
    private val foreignBounds: List<UnifiedRect>,
    private val buttonHits: List<UnifiedHit>,
    private val glideMode: TouchControls.GlideMode,
    private val onPressedChange: (Set<TouchButtonId>) -> Unit,
    private val onDpadChange: (DpadState) -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Mutable holders let the companion helpers replace the last pressed set and d-pad state
        // in place.
        val pressedRef = Ref.ObjectRef<Set<TouchButtonId>>()
        pressedRef.element = emptySet()
        val dpadRef = Ref.ObjectRef<DpadState>()
        dpadRef.element = DpadState()
        // Records what each live pointer holds under the glide mode; entries for lifted fingers
        // are dropped by retainAll below.
        val held = HashMap<PointerId, Set<TouchButtonId>>()
        awaitPointerEventScope {
            try {
                while (true) {
                    val event = awaitPointerEvent()
                    // Held pointers outside other overlays' regions
                    val touches = event.changes.filter {
                        // A finger that slides into a foreign region drops out here, so its
                        // buttons are released on this same event.
                        it.pressed && !inForeignRegion(foreignBounds, it.position)
                    }
                    // A button under several fingers counts once; a touch inside overlapping
                    // circles presses every one of them. The glide mode decides what a finger keeps
                    // holding once it slides off: nothing, its first buttons, or all it crossed.
                    held.keys.retainAll(touches.map { it.id }.toSet())
                    // Example for HOLD_FIRST: a finger that starts on X holds {X}. When it slides
                    // onto Y, before is {X}, so held stays {X} and the finger yields {X, Y}. Over
                    // empty space it still yields {X}.
                    val newPressed = touches.flatMap { t ->
                        val now = hits(buttonHits, t.position)
                        val before = held[t.id].orEmpty()
                        held[t.id] = when (glideMode) {
                            TouchControls.GlideMode.FOLLOW -> now
                            TouchControls.GlideMode.HOLD_FIRST -> before.ifEmpty { now }
                            TouchControls.GlideMode.HOLD_ALL -> before + now
                        }
                        // Buttons under the finger always count, whatever the mode.
                        held.getValue(t.id) + now
                    }.toSet()
                    // Every finger on the d-pad adds the directions it lies in.
                    val newDpad = touches.filter { hits(listOf(dpadHit), it.position).isNotEmpty() }.fold(DpadState()) { d, t ->
                        d or dpadStateAt(t.position.x - dpadHit.cx, t.position.y - dpadHit.cy, dpadHit.radius)
                    }
                    (newPressed - pressedRef.element).forEach { id -> glidePress(id, true) }
                    (pressedRef.element - newPressed).forEach { id -> glidePress(id, false) }
                    // Runs before updatePressed, which would otherwise overwrite dpadRef with the
                    // new state.
                    applyDpadDiff(dpadRef.element, newDpad)
                    updatePressed(pressedRef, dpadRef, onPressedChange, onDpadChange, newPressed, newDpad)
                }
            } finally {
                // Runs on cancellation too, so no key or direction is left held.
                releaseAll(pressedRef, dpadRef, onPressedChange, onDpadChange)
            }
        }
    }

    private companion object {
        /** True when [position] lies inside any of [regions] (edges included). */
        private fun inForeignRegion(regions: List<UnifiedRect>, position: Offset): Boolean {
            for (r in regions) {
                if (position.x in r.left..r.right && position.y in r.top..r.bottom) return true
            }
            return false
        }

        /** Ids of all buttons whose hit circle contains [position]. */
        private fun hits(hits: List<UnifiedHit>, position: Offset): Set<TouchButtonId> {
            return hits.filter { h ->
                val dx = position.x - h.cx
                val dy = position.y - h.cy
                // Squared distances avoid a square root. With radius 50, dx 30 and dy 40 give 2500
                // <= 2500, which counts as a hit on the edge.
                dx * dx + dy * dy <= h.radius * h.radius
            }.map { it.id }.toSet()
        }

        /**
         * Pressure buttons toggle a shared modifier flag and reapply it instead of sending a key;
         * macros go through fireMacro; all others send their own keycode.
         */
        private fun glidePress(id: TouchButtonId, pressed: Boolean) {
            when (id.kind) {
                TouchButtonId.Kind.PRESSURE -> {
                    TouchControls.pressureModifierHeld.value = pressed
                    TouchControls.reapplyPressureToHeldButtons()
                }
                TouchButtonId.Kind.MACRO -> {
                    TouchControls.fireMacro(id, owner = "glide", pressed) { kc, down ->
                        sendDigital(kc, down)
                    }
                }
                else -> sendDigital(id.keycode, pressed)
            }
        }

        private fun updatePressed(
            pressedRef: Ref.ObjectRef<Set<TouchButtonId>>,
            dpadRef: Ref.ObjectRef<DpadState>,
            onPressed: (Set<TouchButtonId>) -> Unit,
            onDpad: (DpadState) -> Unit,
            newPressed: Set<TouchButtonId>,
            newDpad: DpadState,
        ) {
            // Listeners hear only about changes, so identical events trigger no callback.
            if (pressedRef.element == newPressed && dpadRef.element == newDpad) return
            if (pressedRef.element != newPressed) {
                pressedRef.element = newPressed
                onPressed(newPressed)
            }
            if (dpadRef.element != newDpad) {
                dpadRef.element = newDpad
                onDpad(newDpad)
            }
        }

        /** Releases non-pressure buttons, then the d-pad, then pressure modifiers, and clears state. */
        private fun releaseAll(
            pressedRef: Ref.ObjectRef<Set<TouchButtonId>>,
            dpadRef: Ref.ObjectRef<DpadState>,
            onPressed: (Set<TouchButtonId>) -> Unit,
            onDpad: (DpadState) -> Unit,
        ) {
            pressedRef.element.filter { it.kind != TouchButtonId.Kind.PRESSURE }.forEach { id -> glidePress(id, false) }
            releaseDpad(dpadRef.element)
            pressedRef.element.filter { it.kind == TouchButtonId.Kind.PRESSURE }.forEach { id -> glidePress(id, false) }
            // Passing empty state notifies listeners only if something was held.
            updatePressed(pressedRef, dpadRef, onPressed, onDpad, emptySet(), DpadState())
        }
    }
}
