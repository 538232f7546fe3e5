package com.selritix.runtime

import com.selritix.EmuState
import com.selritix.input.SoftKeyboard

internal suspend fun MainActivityRuntime.releaseKeyboardWhenStopped() {
    // Only STOPPED releases the keyboard; other states leave it alone.
    if (MainActivityRuntime.eState.value == EmuState.STOPPED) SoftKeyboard.release(this)
}
