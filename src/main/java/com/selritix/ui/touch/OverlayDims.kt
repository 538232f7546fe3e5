/*
 * Volatile, so a size written on one thread is visible on others.
 */
package com.selritix.ui.touch

/** Last full-screen overlay size. */
internal object OverlayDims {
    @Volatile var last: Dims? = null
    internal data class Dims(val widthPx: Float, val heightPx: Float, val density: Float = 1f)
}
