/*
 * Holds four integer codes, a positive and a negative one for each axis.
 */
package com.selritix.ui.touch

internal data class StickCodes(
    val xPos: Int,
    val xNeg: Int,
    val yPos: Int,
    val yNeg: Int,
)
