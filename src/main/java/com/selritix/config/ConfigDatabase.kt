package com.selritix.config

import androidx.core.content.edit
import com.selritix.GameInfo
import com.selritix.RemoteHost
import com.selritix.runtime.MainActivityRuntime
import org.json.JSONObject

/**
 * The config database: the settings recommended for each game serial, from the remote host's
 * "configdb/database.json" ({"<serial>": {"<setting>": value}}). Applying writes them into the
 * games' own settings where a game sets nothing of its own, and remembers what it wrote, so that
 * removing takes back only that.
 */
object ConfigDatabase {
    private const val APPLIED = "config.db.applied."

    private var entries: Map<String, JSONObject> = emptyMap()

    /** Reads the database again; the number of games it has settings for, 0 when it cannot be read. */
    suspend fun refresh(): Int {
        entries = runCatching {
            JSONObject(RemoteHost.getText("configdb/database.json")).let { json ->
                json.keys().asSequence().associateWith(json::getJSONObject)
            }
        }.getOrDefault(emptyMap())
        return entries.size
    }

    /** Writes the database's settings into those of each of [games] that it knows; how many games took any. */
    fun apply(games: List<GameInfo>): Int = games.count { game ->
        val settings = entries[game.serial] ?: return@count false
        val scope = SettingsScope.Game(game.settingsKey)
        val own = ConfigStore.valuesOf(scope)
        val names = settings.keys().asSequence().filter { it !in own }.toSet()
        names.forEach { ConfigStore.set(scope, it, settings.get(it)) }
        val prefs = MainActivityRuntime.prefs
        prefs.edit { putStringSet(APPLIED + game.settingsKey, prefs.getStringSet(APPLIED + game.settingsKey, emptySet())!! + names) }
        names.isNotEmpty()
    }

    /** Takes back every setting that [apply] wrote. */
    fun remove() {
        val prefs = MainActivityRuntime.prefs
        prefs.all.keys.filter { it.startsWith(APPLIED) }.forEach { key ->
            val scope = SettingsScope.Game(key.removePrefix(APPLIED))
            prefs.getStringSet(key, null)?.forEach { ConfigStore.set(scope, it, null) }
            prefs.edit { remove(key) }
        }
    }
}
