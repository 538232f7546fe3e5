package com.selritix.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** What the app shows over the game surface. */
object WindowImpl {
    /** The library over a running or paused game. */
    val showLibrary: MutableState<Boolean> = mutableStateOf(false)

    /** The emulation (pause) menu. */
    val overlayVisible: MutableState<Boolean> = mutableStateOf(false)

    val toolbarVisible: MutableState<Boolean> = mutableStateOf(true)

    /** True while app content covers the game surface; reads the states above. */
    val frontendCovers: Boolean get() = showLibrary.value || overlayVisible.value
}
