package com.selritix.ui.textures

import com.selritix.runtime.MainActivityRuntime
import org.json.JSONObject

/**
 * Persistent cache of per-serial pack stats (file count + total bytes).
 * Keyed by serial, stamped with a modification time so a changed pack
 * invalidates the entry.
 */
internal object PackSizeCache {
    private const val KEY = "textures.sizeCache"

    private fun load(): JSONObject {
        val raw = runCatching { MainActivityRuntime.prefs.getString(KEY, null) }.getOrNull()
        // Missing or unparsable stored JSON yields an empty object, so a corrupt value resets the
        // cache instead of throwing.
        return runCatching { raw?.let { JSONObject(it) } }.getOrNull() ?: JSONObject()
    }

    /** Cached (count, bytes) for [serial], or null if absent/stale for [mtime]. */
    fun get(serial: String, mtime: Long): Pair<Int, Long>? {
        val e = load().optJSONObject(serial) ?: return null
        // An entry without "m" reads as -1 and counts as stale.
        if (e.optLong("m", -1L) != mtime) return null
        val c = e.optInt("c", -1); val b = e.optLong("b", -1L)
        // Missing or negative count or bytes returns null, so the caller recomputes.
        return if (c >= 0 && b >= 0) c to b else null
    }

    fun put(serial: String, mtime: Long, count: Int, bytes: Long) {
        runCatching {
            val root = load()
            root.put(serial, JSONObject().apply { put("m", mtime); put("c", count); put("b", bytes) })
            MainActivityRuntime.prefs.edit().putString(KEY, root.toString()).apply()
        }
    }

    /** Drop the cache entry for [serial]. */
    fun forget(serial: String) {
        runCatching {
            val root = load()
            // Returns from forget without rewriting prefs when nothing changes.
            if (!root.has(serial)) return
            root.remove(serial)
            MainActivityRuntime.prefs.edit().putString(KEY, root.toString()).apply()
        }
    }
}
