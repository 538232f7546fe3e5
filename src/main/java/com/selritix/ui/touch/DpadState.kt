package com.selritix.ui.touch

/** D-pad buttons as a simple value; combined with OR and tested with AND. */
internal data class DpadState(
    val up: Boolean = false, val down: Boolean = false,
    val left: Boolean = false, val right: Boolean = false,
) {
    /**
     * A direction is set in the result if either state sets it.
     */
    infix fun or(o: DpadState) = DpadState(up || o.up, down || o.down, left || o.left, right || o.right)
    infix fun and(o: DpadState) = DpadState(up && o.up, down && o.down, left && o.left, right && o.right)
    /**
     * True when at least one direction is set.
     */
    fun any() = up || down || left || right
}
