package com.selritix.ui.theme

import androidx.compose.runtime.mutableStateOf
import androidx.core.content.edit
import com.selritix.runtime.MainActivityRuntime

/**
 * Where the toolbar anchors. Top is the default; the stored flag moves it
 * to the bottom.
 */
object ToolbarPositionPreferences {
    private const val PREFERENCE_KEY = "ui.toolbarBottom"

    /** True = toolbar pinned to the bottom, false = top (default). */
    val atBottom = mutableStateOf(false)

    fun load() {
        // A missing key reads as false, so the toolbar stays at the top until set(true) is stored.
        atBottom.value = MainActivityRuntime.prefs.getBoolean(PREFERENCE_KEY, false)
    }

    fun set(value: Boolean) {
        atBottom.value = value
        MainActivityRuntime.prefs.edit { putBoolean(PREFERENCE_KEY, value) }
    }
}
