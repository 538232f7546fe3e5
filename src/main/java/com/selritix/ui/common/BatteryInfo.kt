/*
 * Bundles battery percent, charging state and an optional minutes-remaining estimate.
 */
package com.selritix.ui.common

internal data class BatteryInfo(
    val percent: Int,
    val charging: Boolean,
    val minutesRemaining: Long?,
)
