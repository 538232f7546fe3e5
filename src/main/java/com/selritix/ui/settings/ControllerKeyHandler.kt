/*
 * Turns key-down presses of center, enter and left/right keys into optional confirm, left and
 * right callbacks, and works directly as a Compose key handler since the class is a (KeyEvent) ->
 * Boolean. A key is reported as consumed only when its callback was supplied, so other keys pass
 * on to other handlers.
 */
package com.selritix.ui.settings

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type
import android.view.KeyEvent as AndroidKeyEvent

internal class ControllerKeyHandler(
    private val onConfirm: (() -> Unit)?,
    private val onLeft: (() -> Unit)?,
    private val onRight: (() -> Unit)?,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Skipping key-up events keeps each press from firing its callback twice.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key.nativeKeyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_CENTER,
            AndroidKeyEvent.KEYCODE_NUMPAD_ENTER,
            AndroidKeyEvent.KEYCODE_ENTER,
            -> {
                onConfirm?.invoke()
                onConfirm != null
            }
            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                onLeft?.invoke()
                onLeft != null
            }
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                onRight?.invoke()
                onRight != null
            }
            else -> false
        }
    }
}
