package com.selritix.ui.touch

/** One hit-testable control (center + radius). */
internal data class UnifiedHit(val id: TouchButtonId, val cx: Float, val cy: Float, val radius: Float)
