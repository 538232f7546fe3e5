/*
 * Plays the popup-close menu sound when a Compose effect is disposed.
 */
package com.selritix.ui.achievements

import androidx.compose.runtime.DisposableEffectResult
import com.selritix.MenuSfx

internal class AchievementsPopupCloseDisposable : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or restarts.
     */
    override fun dispose() { MenuSfx.play(MenuSfx.Event.POPUP_CLOSE) }
}
