package com.selritix.data.trophies

import com.selritix.runtime.MainActivityRuntime
import java.io.File
import org.json.JSONObject

/**
 * The trophies the core keeps for the user: one folder per game's trophy set under
 * `dev_hdd0/home/00000001/trophy/<set id>/`, whose `trophies.json` holds the game's `title` and
 * `serial` and its `trophies` (`id`, `name`, `detail`, `grade` B/S/G/P, `hidden`, `unlocked`).
 */
object TrophyRepository {
    class Trophy(val id: Int, val name: String, val detail: String, val grade: String, val hidden: Boolean, val unlocked: Boolean)

    class Game(val id: String, val title: String, val serial: String, val trophies: List<Trophy>)

    private val dir: File get() = File(MainActivityRuntime.coreDir, "dev_hdd0/home/00000001/trophy")

    /** Every game with trophies, by title; a set that can't be read is left out. */
    fun load(): List<Game> = dir.listFiles().orEmpty()
        .mapNotNull { runCatching { read(it) }.getOrNull() }.sortedBy { it.title.lowercase() }

    /** The trophies of the game being played; null while none is or it has none. */
    fun loadCurrentGame(): Game? {
        val serial = MainActivityRuntime.currentGame.value?.serial ?: return null
        return load().firstOrNull { it.serial == serial }
    }

    private fun read(set: File): Game {
        val json = JSONObject(File(set, "trophies.json").readText())
        val list = json.getJSONArray("trophies")
        val trophies = List(list.length()) { i ->
            val t = list.getJSONObject(i)
            Trophy(t.getInt("id"), t.getString("name"), t.optString("detail"), t.optString("grade", "B"), t.optBoolean("hidden"), t.optBoolean("unlocked"))
        }
        return Game(set.name, json.getString("title"), json.optString("serial"), trophies)
    }
}
