package com.selritix.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

import com.selritix.MenuSfx

/** Plays popup-close sound when the info hint leaves composition. */
@Composable
internal fun InfoHintDisposeEffect() {
    // Keyed on Unit, so the sound plays only once, when the hint leaves composition.
    DisposableEffect(Unit) {
        onDispose { MenuSfx.play(MenuSfx.Event.POPUP_CLOSE) }
    }
}
