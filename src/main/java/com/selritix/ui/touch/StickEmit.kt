package com.selritix.ui.touch

/** Which diagonal/cardinal directions are currently pressed for one analog stick. */
internal data class StickEmit(val xPos: Int = 0, val xNeg: Int = 0, val yPos: Int = 0, val yNeg: Int = 0) {
    /**
     * Zero means not pressed, so false means nothing needs releasing.
     */
    fun any() = xPos != 0 || xNeg != 0 || yPos != 0 || yNeg != 0
}
