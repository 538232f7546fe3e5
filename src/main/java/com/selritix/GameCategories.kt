/*
 * Keeps named categories, each a set of serial strings, stored in preferences as one JSON object
 * that maps each name to an array of serials. A map built lazily in memory is the working copy:
 * readers get it through load, and mutators change it in place and then call persist. Persist
 * writes the whole map back and bumps version, which every reader touches so Compose recomposes
 * after any change.
 */
package com.selritix

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

import com.selritix.runtime.MainActivityRuntime

import org.json.JSONArray
import org.json.JSONObject

object GameCategories {
    private const val KEY = "library.categories"

    /**
     * Null until the first load; after that, load returns this same map without reading
     * preferences again.
     */
    private var cache: MutableMap<String, MutableSet<String>>? = null

    val version: MutableIntState = mutableIntStateOf(0)

    private fun load(): MutableMap<String, MutableSet<String>> {
        cache?.let { return it }
        val map = mutableMapOf<String, MutableSet<String>>()
        // For stored {"A":["x",""],"B":5}, the result is A={x}; B is skipped because it is not an
        // array. Malformed JSON leaves only the entries parsed before the failure, and that map is
        // cached.
        runCatching {
            MainActivityRuntime.prefs.getString(KEY, null)?.let { stored ->
                if (stored.isNotBlank()) {
                    val root = JSONObject(stored)
                    val names = root.keys()
                    while (names.hasNext()) {
                        val name = names.next()
                        val arr = root.optJSONArray(name) ?: continue
                        val serials = mutableSetOf<String>()
                        for (i in 0 until arr.length()) {
                            arr.optString(i)?.takeIf { it.isNotBlank() }?.let { serials.add(it) }
                        }
                        map[name] = serials
                    }
                }
            }
        }
        cache = map
        return map
    }

    private fun persist(map: Map<String, Set<String>>) {
        val root = JSONObject()
        map.forEach { (name, serials) -> root.put(name, JSONArray(serials.toList())) }
        MainActivityRuntime.prefs.edit().putString(KEY, root.toString()).apply()
        // Bumped after the write so that observers read the updated cache.
        version.intValue++
    }

    fun names(): List<String> {
        // Reading the version lets Compose observers recompose when categories change.
        version.intValue
        return load().keys.toList()
    }

    fun categoriesFor(serial: String?): Set<String> {
        version.intValue
        if (serial.isNullOrBlank()) return emptySet()
        // Scans every category; a serial listed under A and C returns {A, C}.
        return load().filterValues { serial in it }.keys.toSet()
    }

    fun membersOf(name: String): Set<String> {
        version.intValue
        // Returns a copy, so callers cannot change the cached set.
        return load()[name]?.toSet().orEmpty()
    }

    fun create(name: String) {
        val clean = name.trim()
        if (clean.isEmpty()) return
        val map = load()
        // A duplicate name returns without persisting or bumping version.
        if (map.containsKey(clean)) return
        map[clean] = mutableSetOf()
        persist(map)
    }

    fun setMembership(serial: String?, name: String, member: Boolean) {
        if (serial.isNullOrBlank()) return
        val clean = name.trim()
        if (clean.isEmpty()) return
        val map = load()
        // Creates the category when it is missing, even when removing, and persists even if
        // nothing changed.
        val set = map.getOrPut(clean) { mutableSetOf() }
        if (member) set.add(serial) else set.remove(serial)
        persist(map)
    }

    fun rename(from: String, to: String) {
        val clean = to.trim()
        // The trimmed target is compared against the untrimmed from.
        if (clean.isEmpty() || clean == from) return
        val map = load()
        val serials = map.remove(from) ?: return
        // Renaming onto an existing category merges the members.
        val existing = map.getOrPut(clean) { mutableSetOf() }
        existing.addAll(serials)
        persist(map)
    }

    fun delete(name: String) {
        val map = load()
        // An unknown name returns without persisting.
        if (map.remove(name) == null) return
        persist(map)
    }
}
