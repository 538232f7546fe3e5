package com.selritix.input

import android.view.KeyEvent
import androidx.compose.runtime.mutableStateOf
import com.selritix.runtime.MainActivityRuntime
import com.torbevo.NativeApp

/**
 * A light gun on the touch screen, when the pad settings turn it on: a finger aims and holds the
 * trigger; the gun's buttons are the pad's.
 */
object Lightgun {
    val enabled = mutableStateOf(false)
    private var width = 1f
    private var height = 1f
    private var triggerHeld = false

    fun load() {
        enabled.value = MainActivityRuntime.prefs.getBoolean("lightgun.enabled", false)
    }

    /** Points the gun at [x], [y], px of the surface the trigger was last pulled on. */
    fun aim(x: Float, y: Float) = NativeApp.setLightgun(x / width, y / height, triggerHeld)

    fun trigger(pressed: Boolean, x: Float, y: Float, width: Float, height: Float) {
        this.width = width
        this.height = height
        triggerHeld = pressed
        aim(x, y)
    }

    fun overlayButtons(): List<Pair<Int, String>> = listOf(
        KeyEvent.KEYCODE_BUTTON_A to "A",
        KeyEvent.KEYCODE_BUTTON_B to "B",
        KeyEvent.KEYCODE_BUTTON_START to "START",
    )

    fun button(id: Int, pressed: Boolean) = NativeApp.setPadButton(id, 0, pressed)
}
