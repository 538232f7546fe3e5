package com.selritix.ui.settings

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.onKeyEvent
import com.selritix.ui.common.padFocusRing

/** The settings control that has the controller's focus, by the id it gave [controllerFocusable]. */
object SettingsControllerNav {
    val focused: MutableState<String?> = mutableStateOf(null)

    /** The control [id] has left the screen, so it holds the focus no more. */
    fun unregister(id: String) {
        if (focused.value == id) focused.value = null
    }
}

/**
 * Lets a controller work this control: while it has the d-pad focus it shows a ring in [shape]
 * and is scrolled into view, and the confirm keys call [onClick].
 */
@Composable
fun Modifier.controllerFocusable(id: String, shape: Shape, onClick: () -> Unit): Modifier {
    val requester = remember { BringIntoViewRequester() }
    val selected = SettingsControllerNav.focused.value == id
    LaunchedEffect(selected) { bringIntoViewIfSelected(selected, requester) }
    DisposableEffect(id) { ControllerUnregisterEffect(id) }
    return bringIntoViewRequester(requester)
        .padFocusRing(shape)
        .onFocusChanged { if (it.isFocused) SettingsControllerNav.focused.value = id else SettingsControllerNav.unregister(id) }
        .onKeyEvent(ControllerKeyHandler(onClick, null, null))
}
