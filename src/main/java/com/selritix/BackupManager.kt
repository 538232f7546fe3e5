package com.selritix

import android.content.Context
import androidx.core.content.edit
import com.selritix.i18n.I18n
import com.selritix.runtime.MainActivityRuntime
import org.json.JSONArray
import org.json.JSONObject
import java.io.InputStream
import java.io.OutputStream

/**
 * Backs up the app's settings, every stored preference with its type, as one JSON file, and puts
 * them back. A restore replaces the settings as a whole; a file that is no backup changes nothing.
 */
object BackupManager {
    data class BackupResult(val ok: Boolean, val detail: String)

    private const val FORMAT = "selritix-settings"

    fun export(context: Context, out: OutputStream): BackupResult {
        val settings = JSONObject()
        prefs(context).all.forEach { (key, value) ->
            val type = when (value) {
                is Boolean -> "b"
                is Int -> "i"
                is Long -> "l"
                is Float -> "f"
                is Set<*> -> "set"
                else -> "s"
            }
            settings.put(key, JSONArray().put(type).put(if (value is Set<*>) JSONArray(value) else value))
        }
        out.write(JSONObject().put("format", FORMAT).put("settings", settings).toString(1).toByteArray())
        return BackupResult(true, I18n.get("app.backup.count").format(settings.length()))
    }

    /** Throws when [input] is no backup of this app; the caller reports the message. */
    fun restore(context: Context, input: InputStream): BackupResult {
        val root = JSONObject(input.readBytes().decodeToString())
        require(root.optString("format") == FORMAT) { "not a settings backup of this app" }
        val settings = root.getJSONObject("settings")
        // The editor commits only when every entry was read, so a broken file leaves the settings.
        prefs(context).edit(commit = true) {
            clear()
            settings.keys().forEach { key ->
                val entry = settings.getJSONArray(key)
                when (entry.getString(0)) {
                    "b" -> putBoolean(key, entry.getBoolean(1))
                    "i" -> putInt(key, entry.getInt(1))
                    "l" -> putLong(key, entry.getLong(1))
                    "f" -> putFloat(key, entry.getDouble(1).toFloat())
                    "set" -> putStringSet(key, entry.getJSONArray(1).let { a -> (0 until a.length()).map(a::getString).toSet() })
                    else -> putString(key, entry.getString(1))
                }
            }
        }
        return BackupResult(true, I18n.get("app.backup.count").format(settings.length()))
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(MainActivityRuntime.PREFERENCES, Context.MODE_PRIVATE)
}
