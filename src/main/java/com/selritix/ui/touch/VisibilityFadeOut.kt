package com.selritix.ui.touch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.delay

/**
 * Fade out after [visMode] seconds of no interaction.
 * Re-keys on `touching` so an in-flight finger postpones the fade.
 */
class VisibilityFadeOut(
    private val touching: Boolean,
    private val visMode: Int,
){
    @Composable
    operator fun invoke() {
        LaunchedEffect(touching) {
            if (touching) return@LaunchedEffect
            // For example, visMode 3 waits 3000 ms. A new touch re-keys the effect and cancels
            // this delay.
            delay(visMode * 1000L)
            TouchControls.visible.value = false
        }
    }
}
