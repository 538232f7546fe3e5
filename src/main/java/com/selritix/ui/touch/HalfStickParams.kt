package com.selritix.ui.touch

import androidx.compose.ui.geometry.Offset

/**
 * Parameters for HalfStickInputNode — a FULL-SCREEN pointer map that turns whatever pointers are
 * currently down on the left/right half into a dynamic stick each. Pointers inside any of
 * [foreignRects]/[foreignCircles] are not claimed. Once a pointer is claimed, every subsequent event
 * from it is consumed regardless of which region it drifts into.
 *
 * If [keepLeft] is true, a pointer that starts on the LEFT half is NOT claimed.
 */
internal data class HalfStickParams(
    val widthPx: Float,
    val foreignRects: List<UnifiedRect>,
    val foreignCircles: List<UnifiedHit>,
    val keepLeft: Boolean,
    /** Drag distance from the touch origin that maps to full stick deflection. */
    val capPx: Float,
) {
    /**
     * Rect edges count as inside. The circle test compares squared distances, so no square root is
     * needed and a point on the rim is foreign.
     */
    fun inForeign(pos: Offset): Boolean {
        foreignRects.forEach { if (pos.x in it.left..it.right && pos.y in it.top..it.bottom) return true }
        foreignCircles.forEach { c -> val dx = pos.x - c.cx; val dy = pos.y - c.cy; if (dx * dx + dy * dy <= c.radius * c.radius) return true }
        return false
    }
}
