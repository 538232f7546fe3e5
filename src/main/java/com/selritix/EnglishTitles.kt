/*
 * Holds one observable on/off flag backed by preferences: load copies the stored value into the
 * flag, and set updates both the flag and the stored value.
 */
package com.selritix

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.selritix.runtime.MainActivityRuntime

object EnglishTitles {
    private const val KEY = "library.englishTitles"

    val enabled: MutableState<Boolean> = mutableStateOf(false)

    fun load() {
        enabled.value = MainActivityRuntime.prefs.getBoolean(KEY, false)
    }

    fun set(value: Boolean) {
        enabled.value = value
        // The preference write from apply is asynchronous, so the flag changes first.
        MainActivityRuntime.prefs.edit().putBoolean(KEY, value).apply()
    }
}
