package com.selritix.ui.touch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** The on-screen controls over a running game. */
object TouchControls {
    /** The controls are visible; a touch on the game surface brings them back. */
    val visible: MutableState<Boolean> = mutableStateOf(true)

    /** The layout editor is open. */
    val editMode: MutableState<Boolean> = mutableStateOf(false)

    fun onSurfaceTouched() {
        visible.value = true
    }
}
