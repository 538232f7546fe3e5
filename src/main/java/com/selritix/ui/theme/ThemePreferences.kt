package com.selritix.ui.theme

import androidx.compose.runtime.mutableStateOf
import androidx.core.content.edit
import com.selritix.runtime.MainActivityRuntime

/**
 * User-selected UI theme, persisted in SharedPreferences and exposed as a
 * Compose-observable [mode].
 */
object ThemePreferences {
    private const val PREFERENCE_KEY = "ui.theme.mode"
    private const val OLED_BASE_KEY = "ui.theme.oledBase"

    /** Live theme mode; composables reading it recompose when it changes. */
    val mode = mutableStateOf(ThemeMode.Purple)

    /** Pure-black-base variant toggle. */
    val oledBase = mutableStateOf(false)

    /** Read the stored mode (defaults to [ThemeMode.Purple] if unset/unknown), then the custom color and OLED toggle. */
    fun load() {
        val stored = MainActivityRuntime.prefs.getString(PREFERENCE_KEY, ThemeMode.Purple.name)
        // Matching by name makes a renamed or removed enum constant fall back to Purple instead of
        // throwing, as valueOf would.
        mode.value = ThemeMode.entries.firstOrNull { it.name == stored } ?: ThemeMode.Purple
        loadCustomColor()
        loadOledBase()
    }

    /** Persist [value] and update the live state. */
    fun set(value: ThemeMode) {
        // Live state changes first; edit applies the write asynchronously, so the UI updates
        // without waiting for disk.
        mode.value = value
        MainActivityRuntime.prefs.edit { putString(PREFERENCE_KEY, value.name) }
    }

    /** Read the stored OLED-black toggle. */
    fun loadOledBase() {
        oledBase.value = MainActivityRuntime.prefs.getBoolean(OLED_BASE_KEY, false)
    }

    fun setOledBase(on: Boolean) {
        oledBase.value = on
        MainActivityRuntime.prefs.edit { putBoolean(OLED_BASE_KEY, on) }
    }

    private const val CUSTOM_COLOR_KEY = "ui.theme.customColor"

    /** 0xAARRGGBB ARGB int. */
    val customColor = mutableStateOf(0xFF6F3EF5.toInt())

    fun loadCustomColor() {
        // This default must match the initial customColor value so an unset key reads the same as
        // a fresh start.
        customColor.value = MainActivityRuntime.prefs.getInt(CUSTOM_COLOR_KEY, 0xFF6F3EF5.toInt())
    }

    fun setCustomColor(argb: Int) {
        customColor.value = argb
        MainActivityRuntime.prefs.edit { putInt(CUSTOM_COLOR_KEY, argb) }
    }
}
