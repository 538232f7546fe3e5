package com.selritix.ui.touch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.delay

/**
 * Fade out after [seconds] seconds of no interaction.
 * Re-keys on `touching` so an in-flight finger postpones the fade.
 */
class VisibilityFadeOut(
    private val touching: Boolean,
    private val seconds: Int,
){
    @Composable
    operator fun invoke() {
        LaunchedEffect(touching) {
            if (touching) return@LaunchedEffect
            // For example, seconds 3 waits 3000 ms. A new touch re-keys the effect and cancels
            // this delay.
            delay(seconds * 1000L)
            TouchControls.visible.value = false
        }
    }
}
