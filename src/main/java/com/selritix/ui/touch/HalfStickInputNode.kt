/*
 * Turns touches on the left and right screen halves into stick directions. In the Initial pass, a
 * fresh down gets a track keyed by pointer id, anchored at its down position, unless it is already
 * consumed, inside a foreign region, or on the left half with keepLeft set. Every later change
 * from a tracked pointer is consumed. Each move becomes a capped, normalized offset, adjusted per
 * half by ControllerMappings swap and invert, and only the difference from the track's last
 * StickEmit is applied. Lift, cancel, detach or a params change releases whatever is still held.
 */
package com.selritix.ui.touch

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.unit.IntSize
import com.selritix.input.ControllerMappings
import kotlin.math.hypot

/**
 * Dynamic stick driven by pointers on the left/right half of the screen. A pointer is tracked only
 * when it goes down outside all foreign regions (and not on the left half when keepLeft is set).
 * Axis swap/invert values come from ControllerMappings.
 */
internal class HalfStickInputNode(private var params: HalfStickParams) : Modifier.Node(), PointerInputModifierNode {
    private val tracks = HashMap<PointerId, HalfStickTrack>()

    fun update(next: HalfStickParams) {
        // Data class equality keeps live tracks when nothing changed; otherwise held directions
        // are released before origins and regions switch to the new params.
        if (next == params) return
        releaseAll()
        params = next
    }

    override fun onPointerEvent(pointerEvent: PointerEvent, pass: PointerEventPass, bounds: IntSize) {
        // Consuming here, before the Main pass, hides tracked pointers from later handlers.
        if (pass != PointerEventPass.Initial) return
        val p = params
        for (change in pointerEvent.changes) {
            if (change.changedToDownIgnoreConsumed()) {
                // The half is decided by params.widthPx, not by the node's bounds.
                val onLeft = change.position.x < p.widthPx / 2f
                if (!change.isConsumed && !p.inForeign(change.position) && !(p.keepLeft && onLeft))
                    tracks[change.id] = HalfStickTrack(onLeft, change.position)
            }
            // Untracked pointers pass through unconsumed.
            val trk = tracks[change.id] ?: continue
            change.consume()
            if (!change.pressed) {
                tracks.remove(change.id)
                if (trk.last.any()) releaseStick(halfStickCodes(trk.leftHalf), trk.last)
                continue
            }
            val leftHalf = trk.leftHalf
            val dx = change.position.x - trk.origin.x
            val dy = change.position.y - trk.origin.y
            val d = hypot(dx, dy)
            // Beyond capPx the vector is scaled back onto the cap ring.
            val scale = if (d > p.capPx) p.capPx / d else 1f
            // With capPx 100, a drag of (60, 80) gives (0.6, 0.8). A drag of (120, 160) has d 200
            // and scale 0.5, giving the same (0.6, 0.8).
            var nx = (dx * scale / p.capPx).coerceIn(-1f, 1f)
            var ny = (dy * scale / p.capPx).coerceIn(-1f, 1f)
            // The swap runs before the inverts, so invert X then acts on the original Y.
            if (ControllerMappings.stickSwapXY(leftHalf)) {
                val t = nx
                nx = ny
                ny = t
            }
            if (ControllerMappings.stickInvertX(leftHalf)) nx = -nx
            if (ControllerMappings.stickInvertY(leftHalf)) ny = -ny
            val now = computeStickEmit(nx, ny, leftHalf)
            // Unchanged directions emit nothing.
            if (now != trk.last) {
                applyStickDiff(halfStickCodes(trk.leftHalf), trk.last, now)
                trk.last = now
            }
        }
    }

    override fun onCancelPointerInput() = releaseAll()
    override fun onDetach() = releaseAll()

    override fun sharePointerInputWithSiblings(): Boolean = true

    private fun releaseAll() {
        tracks.values.forEach { if (it.last.any()) releaseStick(halfStickCodes(it.leftHalf), it.last) }
        tracks.clear()
    }
}
