package com.selritix.i18n

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.edit
import com.selritix.runtime.MainActivityRuntime

/**
 * The app's texts by key. English is the table every other language falls back to; a key with no
 * text anywhere shows as itself, so a missing entry is visible rather than blank.
 */
object I18n {
    private const val PREFERENCE_KEY = "app.language"

    /** The languages that ship, by code. */
    val languages: Map<String, Map<String, String>> = mapOf("en" to EN)

    private val language = mutableStateOf("en")

    /** Code of the shown language; a state read, so composables that read it follow a change. */
    val current: String get() = language.value

    /** Reads the stored language; an unknown code falls back to English. */
    fun load() {
        language.value = MainActivityRuntime.prefs.getString(PREFERENCE_KEY, "en")
            ?.takeIf { it in languages } ?: "en"
    }

    fun setLanguage(context: Context, code: String) {
        if (code !in languages) return
        language.value = code
        context.getSharedPreferences(MainActivityRuntime.PREFERENCES, Context.MODE_PRIVATE)
            .edit { putString(PREFERENCE_KEY, code) }
    }

    fun get(key: String): String = languages[language.value]?.get(key) ?: EN[key] ?: key
}

/** The text of [key] in the current language, for composables. */
fun str(key: String): String = I18n.get(key)
