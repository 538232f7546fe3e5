/*
 * Unregisters controllerId from SettingsControllerNav when the owning DisposableEffect leaves
 * composition.
 */
package com.selritix.ui.settings

import androidx.compose.runtime.DisposableEffectResult

class ControllerUnregisterEffect(private val controllerId: String) : DisposableEffectResult {
    override fun dispose() {
        SettingsControllerNav.unregister(controllerId)
    }
}
