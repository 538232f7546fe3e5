/*
 * Stops pause music when the menu is down; otherwise tries starting it up to three times, 250 ms
 * apart, until playing.
 */
package com.selritix.runtime

import com.selritix.PauseMusic

import kotlinx.coroutines.delay

internal suspend fun pauseMusicWithRetry(pauseMenuUp: Boolean, runtime: MainActivityRuntime) {
    if (!pauseMenuUp) {
        PauseMusic.stop()
        return
    }

    repeat(3) {
        PauseMusic.start(runtime)
        if (PauseMusic.isPlaying()) return
        delay(250)
    }
}
