/*
 * Reapplies emulation orientation on the current activity instance, skipping when none exists.
 */
package com.selritix.runtime

internal suspend fun applyEmulationOrientationIfActive() {
    val activity = MainActivityRuntime.instance ?: return
    activity.applyEmulationOrientation()
}
