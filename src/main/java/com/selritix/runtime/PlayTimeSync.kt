package com.selritix.runtime

import com.selritix.EmuState
import com.selritix.PlayTime

/**
 * Any state other than RUNNING ends the session; serial may be null.
 */
internal suspend fun MainActivityRuntime.syncPlayTime() {
    if (MainActivityRuntime.eState.value == EmuState.RUNNING) {
        PlayTime.startSession(MainActivityRuntime.currentGame.value?.serial)
    } else {
        PlayTime.endSession()
    }
}
