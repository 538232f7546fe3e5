/*
 * Marks the surface game-active while state is RUNNING or PAUSED; does nothing without a surface.
 */
package com.selritix.runtime

import com.selritix.EmuState

internal fun updateGameActive() {
    val active = MainActivityRuntime.eState.value == EmuState.RUNNING || MainActivityRuntime.eState.value == EmuState.PAUSED
    MainActivityRuntime.surface.value?.setGameActive(active)
}
