/*
 * Per-pointer state: half, down position, last emitted directions.
 */
package com.selritix.ui.touch

import androidx.compose.ui.geometry.Offset

internal class HalfStickTrack(
    val leftHalf: Boolean,
    val origin: Offset,
) {
    var last: StickEmit = StickEmit()
}
