package com.selritix.ui.touch

import androidx.compose.runtime.DisposableEffectResult
import com.selritix.input.AndroidGyroscopeInput
import com.selritix.runtime.MainActivityRuntime

/**
 * Clears the gyro recenter hook and stops the gyroscope when the overlay
 * leaves composition.
 */
class GyroRecenterDisposable(private val gyro: AndroidGyroscopeInput) : DisposableEffectResult {
    override fun dispose() {
        // Cleared here so the runtime holds no hook into this overlay once it leaves composition.
        MainActivityRuntime.setGyroRecenterHook(null)
        gyro.stop()
    }
}
