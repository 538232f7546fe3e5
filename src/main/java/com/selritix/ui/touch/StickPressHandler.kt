/*
 * Turns one finger on an analog-stick pad into stick direction output. The first pressed pointer
 * claims the gesture, and later events follow only that pointer's id. An origin is fixed once per
 * gesture, either at the pad centre or, for a floating stick, at the clamped touch point. The
 * finger's offset from that origin is clamped to the thumb's travel, normalised to -1..1, swapped
 * or inverted per ControllerMappings, and only changes are sent. The origin, baseShift, thumb,
 * lastEmit and extraHeld state holders are written here; letGo resets them and releases any held
 * output when the finger lifts or the gesture is cut off.
 */
package com.selritix.ui.touch

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.selritix.input.ControllerMappings
import kotlin.math.hypot

/**
 * Handles one gesture on an analog-stick pad (Left or Right). Drives the stick
 * directions from the finger's offset, honours the per-stick X/Y swap + invert and the
 * Floating flag, and on the Left stick holds the analog extra button while the finger
 * is inside the extra button circle.
 */
internal class StickPressHandler(
    private val density: Density,
    private val cfg: TouchButtonCfg,
    private val origin: MutableState<Offset?>,
    private val baseShift: MutableState<Offset>,
    private val thumb: MutableState<Offset>,
    private val lastEmit: MutableState<StickEmit>,
    private val codes: StickCodes,
    private val extraHeld: MutableState<Boolean>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // The radius is half the configured size. For example, sizeDp 120 gives a 60dp radius, so
        // capPx is 39.6dp in pixels.
        val radiusPx = with(density) { (cfg.sizeDp.dp / 2f).toPx() }
        val travel = 0.66f                // share of the pad radius the thumb may travel
        val capPx = radiusPx * travel

        awaitPointerEventScope {
            var ref: PointerId? = null

            // Return the pad to rest and release whatever the gesture was holding.
            fun letGo() {
                thumb.value = Offset.Zero
                origin.value = null
                baseShift.value = Offset.Zero
                ref = null
                // Release only if something was emitted. Resetting lastEmit means the next gesture
                // diffs against a neutral stick.
                if (lastEmit.value.any()) {
                    releaseStick(codes, lastEmit.value)
                    lastEmit.value = StickEmit()
                }
                if (extraHeld.value) {
                    extraHeld.value = false
                    // The extra button's key-up is sent only when noteAnalogExtraHold returns true
                    // for this change.
                    if (TouchControls.noteAnalogExtraHold(false)) {
                        sendDigital(TouchControls.analogExtraKeycode.intValue, false)
                    }
                }
            }

            try {
                while (true) {
                    val ev = awaitPointerEvent()
                    // Once a pointer is claimed, other fingers are ignored. If the claimed pointer
                    // is absent from an event, mine is null and the gesture ends through letGo.
                    val mine = if (ref == null) {
                        ev.changes.firstOrNull { it.pressed }
                    } else {
                        ev.changes.firstOrNull { it.id == ref }
                    }

                    when {
                        mine != null && mine.pressed -> {
                            if (ref == null) ref = mine.id
                            val padW = size.width / 2f
                            val padH = size.height / 2f
                            // The origin is set only on the first pressed event of a gesture and
                            // stays fixed while the finger moves.
                            if (origin.value == null) {
                                if (TouchControls.floatingStick.value) {
                                    // This clamps the origin so the full cap fits inside the pad.
                                    // For example, with width 200 and capPx 40, cx lies in
                                    // 40..160. coerceAtLeast keeps the range valid on a pad
                                    // narrower than 2 × capPx, where coerceIn would otherwise
                                    // throw.
                                    val cx = mine.position.x.coerceIn(
                                        capPx, (size.width.toFloat() - capPx).coerceAtLeast(capPx))
                                    val cy = mine.position.y.coerceIn(
                                        capPx, (size.height.toFloat() - capPx).coerceAtLeast(capPx))
                                    origin.value = Offset(cx, cy)
                                    baseShift.value = Offset(cx - padW, cy - padH)
                                } else {
                                    origin.value = Offset(padW, padH)
                                    baseShift.value = Offset.Zero
                                }
                            }
                            val o = origin.value!!
                            val dx = mine.position.x - o.x
                            val dy = mine.position.y - o.y
                            val d = hypot(dx, dy)
                            // Offsets beyond the cap are scaled back onto its rim. For example, d
                            // = 80 and capPx = 40 give sc = 0.5.
                            val sc = if (d > capPx) capPx / d else 1f
                            thumb.value = Offset(dx * sc, dy * sc)

                            // The offset is normalised to the cap, so dx 20 with a cap of 40 gives
                            // 0.5. coerceIn only guards against rounding past ±1.
                            var mx = (dx * sc / capPx).coerceIn(-1f, 1f)
                            var my = (dy * sc / capPx).coerceIn(-1f, 1f)
                            val isLeft = (cfg.id == TouchButtonId.L_STICK)
                            // The swap runs before the inversions, so the invert flags act on the
                            // already-swapped axes.
                            if (ControllerMappings.stickSwapXY(isLeft)) { val t = mx; mx = my; my = t }
                            if (ControllerMappings.stickInvertX(isLeft)) mx = -mx
                            if (ControllerMappings.stickInvertY(isLeft)) my = -my
                            // Send only what changed since the last emitted state.
                            val em = computeStickEmit(mx, my, isLeft)
                            // Both the previous and the new state go to applyStickDiff, so it can
                            // release directions that are no longer active.
                            if (em != lastEmit.value) {
                                applyStickDiff(codes, lastEmit.value, em)
                                lastEmit.value = em
                            }

                            // Extra button circle (Left stick): while the finger is inside
                            // the disc, hold the mapped button. Edge-triggered.
                            if (isLeft) {
                                val circle = extraButtonCircle()
                                val dims = OverlayDims.last
                                val inExtra = if (circle != null && dims != null) {
                                    val padCx = dims.widthPx * cfg.xFrac
                                    val padCy = dims.heightPx * cfg.yFrac
                                    // finger in pad → overlay space, from the pad's centre
                                    val fx = (padCx - padW) + mine.position.x
                                    val fy = (padCy - padH) + mine.position.y
                                    val ex = fx - circle.first.x
                                    val ey = fy - circle.first.y
                                    ex * ex + ey * ey <= circle.second * circle.second
                                } else false
                                // A key event is sent only when the inside/outside state flips,
                                // not on every move.
                                if (inExtra != extraHeld.value) {
                                    extraHeld.value = inExtra
                                    if (TouchControls.noteAnalogExtraHold(inExtra)) {
                                        sendDigital(TouchControls.analogExtraKeycode.intValue, inExtra)
                                    }
                                }
                            }
                        }
                        // This runs when the claimed pointer lifted or vanished. Unpressed events
                        // with no claimed pointer do nothing.
                        ref != null -> letGo()
                    }
                }
            } finally {
                // Release everything if the gesture is cut off.
                if (ref != null) {
                    letGo()
                }
            }
        }
    }
}
