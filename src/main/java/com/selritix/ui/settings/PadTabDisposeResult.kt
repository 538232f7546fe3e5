/*
 * Leaving the effect clears the global pad-capture flag and any pending stick-direction capture,
 * so neither stays armed.
 */
package com.selritix.ui.settings

import androidx.compose.runtime.DisposableEffectResult
import com.selritix.input.ControllerMappings

class PadTabDisposeResult : DisposableEffectResult {
    override fun dispose() {
        ControllerMappings.padCapturing.value = false
        ControllerMappings.captureStickDir.value = null
    }
}
