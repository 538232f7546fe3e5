package com.selritix.ui

import android.app.Activity
import com.selritix.runtime.MainActivityRuntime

/** Screen pinning while a game runs, so that Home doesn't leave it, when the "Block the Home button" setting is on. */
object ScreenPinning {
    /** Prefs key of that setting (off by default). */
    const val BLOCK_HOME = "app.blockHome"

    private var pinned = false

    fun start(activity: Activity) {
        if (!MainActivityRuntime.prefs.getBoolean(BLOCK_HOME, false)) return
        pinned = true
        activity.runOnUiThread { activity.startLockTask() }
    }

    /** Ends the pinning that [start] began. */
    fun stop(activity: Activity) {
        if (!pinned) return
        pinned = false
        activity.runOnUiThread { activity.stopLockTask() }
    }
}
