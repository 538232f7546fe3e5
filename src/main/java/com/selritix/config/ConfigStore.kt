package com.selritix.config

import androidx.compose.runtime.mutableIntStateOf
import androidx.core.content.edit
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.settings.CORE_SETTINGS
import com.torbevo.NativeApp
import org.json.JSONObject

/**
 * The core's settings: the global values and each game's overrides, kept in the app's prefs as
 * JSON objects of setting name to value ("config.global", "config.game.<settings key>"), each
 * holding only what was set.
 */
object ConfigStore {
    private const val GLOBAL = "config.global"
    private const val GAME = "config.game."
    private const val SERIAL = "config.serial."
    private const val PS3 = "ps3."

    /** Every setting the app reads, with the value it has where neither the global settings nor the game set it. */
    private val DEFAULTS: Map<String, Any> = mapOf(
        "affinityMode" to 0,
        "autoProgressiveScan" to false,
    ) + CORE_SETTINGS.associate { it.name to it.default }

    /** The settings in force for one game: the defaults, then the global values, then the game's overrides. */
    class Effective(val values: Map<String, Any>) {
        /** The emulated console's settings, which [applyTo] hands to the core. */
        val ps3 = Ps3()

        inner class Ps3 {
            val accurateSpuRsv: Boolean get() = values["ps3.accurateSpuRsv"] as Boolean
        }

        /** Performance hints for the renderer while the game runs. */
        val adpf: Boolean get() = values["adpf"] as Boolean
        val affinityMode: Int get() = values["affinityMode"] as Int
        /** Hold the buttons that ask a game for progressive scan while it boots. */
        val autoProgressiveScan: Boolean get() = values["autoProgressiveScan"] as Boolean
        /** The screen orientation while the game runs, as an ActivityInfo.SCREEN_ORIENTATION_* value. */
        val orientation: Int get() = values["orientation"] as Int
        /** The controller type the core emulates. */
        val padDeviceClass: Int get() = values["pad.deviceClass"] as Int
        /** Android's sustained performance mode for the window while the game runs. */
        val sustainedPerformance: Boolean get() = values["sustainedPerformance"] as Boolean

        /** Hands the console's settings to the core, for the next boot. */
        fun applyTo() = NativeApp.applySettings(
            values.filterKeys { it.startsWith(PS3) }.mapKeys { it.key.removePrefix(PS3) }
        )
    }

    /** The settings for the game stored under [key]; the global ones for null. */
    fun resolveForGame(key: String?): Effective =
        Effective(DEFAULTS + read(GLOBAL) + (key?.let(::loadOverrides) ?: emptyMap()))

    /** The game's own values, by setting name. */
    fun loadOverrides(key: String): Map<String, Any> = read(GAME + key)

    /**
     * Overrides stored under the game's file stem, from before its serial was known, move to its
     * settings key, unless that key has overrides of its own.
     */
    fun adoptLegacyOverrides(settingsKey: String, fileStemKey: String) {
        val prefs = MainActivityRuntime.prefs
        if (settingsKey == fileStemKey || prefs.contains(GAME + settingsKey)) return
        val legacy = prefs.getString(GAME + fileStemKey, null) ?: return
        prefs.edit { putString(GAME + settingsKey, legacy).remove(GAME + fileStemKey) }
    }

    /** Records the serial that the core reported for the game stored under [settingsKey]. */
    fun rememberSerial(settingsKey: String?, serial: String?) {
        if (settingsKey == null || serial.isNullOrBlank()) return
        MainActivityRuntime.prefs.edit { putString(SERIAL + settingsKey, serial) }
    }

    /** Bumped on every change, so that what shows the settings reads them again. */
    val revision = mutableIntStateOf(0)

    private fun nameOf(scope: SettingsScope) = when (scope) {
        SettingsScope.Global -> GLOBAL
        is SettingsScope.Game -> GAME + scope.settingsKey
    }

    /** The values that [scope] sets itself. */
    fun valuesOf(scope: SettingsScope): Map<String, Any> = read(nameOf(scope))

    /** The values in force in [scope], as a launch resolves them. */
    fun resolve(scope: SettingsScope): Map<String, Any> = resolveForGame((scope as? SettingsScope.Game)?.settingsKey).values

    /** Sets [name] to [value] in [scope]; null clears it there, so that the value [scope] inherits applies. */
    fun set(scope: SettingsScope, name: String, value: Any?) =
        write(scope, valuesOf(scope) - name + listOfNotNull(value?.let { name to it }))

    /** Clears every value that [scope] sets. */
    fun reset(scope: SettingsScope) = write(scope, emptyMap())

    private fun write(scope: SettingsScope, values: Map<String, Any>) {
        MainActivityRuntime.prefs.edit {
            if (values.isEmpty()) remove(nameOf(scope)) else putString(nameOf(scope), JSONObject(values).toString())
        }
        revision.intValue++
    }

    /** The game's own values as a settings file (a JSON object). */
    fun exportOverrides(key: String): String = JSONObject(loadOverrides(key)).toString(2)

    /**
     * Makes a settings file's known settings, each with a value of its type, the game's own; false,
     * changing nothing, when [text] is not a JSON object or holds none.
     */
    fun importOverrides(key: String, text: String): Boolean {
        val json = runCatching { JSONObject(text) }.getOrNull() ?: return false
        val known = json.keys().asSequence().filter { DEFAULTS[it]?.javaClass == json.get(it).javaClass }.associateWith { json.get(it) }
        if (known.isEmpty()) return false
        MainActivityRuntime.prefs.edit { putString(GAME + key, JSONObject(known).toString()) }
        revision.intValue++
        return true
    }

    private fun read(name: String): Map<String, Any> {
        val json = JSONObject(MainActivityRuntime.prefs.getString(name, null) ?: return emptyMap())
        return json.keys().asSequence().associateWith { json.get(it) }
    }
}
