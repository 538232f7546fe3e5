package com.selritix.ui.touch

/** Axis-aligned rect. */
internal data class UnifiedRect(val left: Float, val top: Float, val right: Float, val bottom: Float)
