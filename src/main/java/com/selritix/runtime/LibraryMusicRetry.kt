package com.selritix.runtime

import com.selritix.EmuState
import com.selritix.LibraryMusic
import kotlinx.coroutines.delay

internal suspend fun MainActivityRuntime.retryMusicStart() {
    if (MainActivityRuntime.eState.value == EmuState.STOPPED) {
        // Playback may not start on the first try; retry for up to 24 attempts.
        for (attempt in 0 until 24) {
            LibraryMusic.start(this)
            if (LibraryMusic.isPlaying) return
            // Gives up silently after about 12 s (24 attempts, 500 ms apart).
            delay(500)
        }
    } else {
        LibraryMusic.stop(this)
    }
}
