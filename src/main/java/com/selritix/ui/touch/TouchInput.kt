package com.selritix.ui.touch

import android.view.KeyEvent
import androidx.compose.ui.geometry.Offset
import com.torbevo.NativeApp
import kotlin.math.hypot
import kotlin.math.roundToInt

/** Presses or releases [keyCode] on the first player's pad. */
internal fun sendDigital(keyCode: Int, pressed: Boolean) = NativeApp.setPadButton(keyCode, 0, pressed)

/**
 * The d-pad's directions for a touch [dx], [dy] from its centre: none within a fifth of [reach],
 * else those of the eight 45° sectors it lies in, so a diagonal holds two.
 */
internal fun dpadStateAt(dx: Float, dy: Float, reach: Float): DpadState {
    val d = hypot(dx, dy)
    if (d < reach * 0.2f) return DpadState()
    // sin 22.5°: an axis counts while the touch is within 67.5° of it.
    val t = d * 0.3827f
    return DpadState(up = dy < -t, down = dy > t, left = dx < -t, right = dx > t)
}

/** Sends the directions that differ between [prev] and [next]. */
internal fun applyDpadDiff(prev: DpadState, next: DpadState) {
    if (prev.up != next.up) sendDigital(KeyEvent.KEYCODE_DPAD_UP, next.up)
    if (prev.down != next.down) sendDigital(KeyEvent.KEYCODE_DPAD_DOWN, next.down)
    if (prev.left != next.left) sendDigital(KeyEvent.KEYCODE_DPAD_LEFT, next.left)
    if (prev.right != next.right) sendDigital(KeyEvent.KEYCODE_DPAD_RIGHT, next.right)
}

internal fun releaseDpad(state: DpadState) = applyDpadDiff(state, DpadState())

/** The core's codes of the sticks' half-axes: the left stick's 0..3, the right one's 4..7. */
internal fun halfStickCodes(leftHalf: Boolean): StickCodes =
    if (leftHalf) StickCodes(0, 1, 2, 3) else StickCodes(4, 5, 6, 7)

/** A stick at [x], [y] (each -1..1, y down) as the deflection of each half-axis, 0..255. */
internal fun computeStickEmit(x: Float, y: Float, left: Boolean): StickEmit {
    fun amount(v: Float) = (v.coerceIn(0f, 1f) * 255).roundToInt()
    return StickEmit(amount(x), amount(-x), amount(y), amount(-y))
}

/** Sends the half-axes whose deflection differs between [prev] and [next]. */
internal fun applyStickDiff(codes: StickCodes, prev: StickEmit, next: StickEmit) {
    val code = intArrayOf(codes.xPos, codes.xNeg, codes.yPos, codes.yNeg)
    val was = intArrayOf(prev.xPos, prev.xNeg, prev.yPos, prev.yNeg)
    val now = intArrayOf(next.xPos, next.xNeg, next.yPos, next.yNeg)
    for (i in 0..3) if (was[i] != now[i]) NativeApp.setPadAnalog(code[i], 0, now[i])
}

internal fun releaseStick(codes: StickCodes, emit: StickEmit) = applyStickDiff(codes, emit, StickEmit())

/** The analog extra button's circle in the overlay (centre, radius in px); null until it is laid out. */
internal fun extraButtonCircle(): Pair<Offset, Float>? {
    val dims = OverlayDims.last ?: return null
    val c = TouchControls.layout.value.firstOrNull { it.id == TouchButtonId.ANALOG_EXTRA } ?: return null
    return Offset(c.xFrac * dims.widthPx, c.yFrac * dims.heightPx) to c.sizeDp * dims.density / 2f
}

/** [frac] of [extentPx] moved to the nearest line of a [gridPx] grid. */
internal fun snapFracToGrid(frac: Float, extentPx: Float, gridPx: Float): Float =
    ((frac * extentPx / gridPx).roundToInt() * gridPx / extentPx).coerceIn(0f, 1f)

/** With grid snap on, every control moves to the grid: a cell is a 24th of the overlay's width. */
internal fun snapLayoutToGrid() {
    val dims = OverlayDims.last ?: return
    if (!TouchControls.gridSnap.value) return
    val g = dims.widthPx / 24f
    TouchControls.layout.value = TouchControls.layout.value.map {
        it.copy(xFrac = snapFracToGrid(it.xFrac, dims.widthPx, g), yFrac = snapFracToGrid(it.yFrac, dims.heightPx, g))
    }
}
