package com.selritix

import androidx.core.content.edit

import com.selritix.runtime.MainActivityRuntime

/**
 * The play-time record, per game serial: the total time played and when the game was last
 * started. The library's recents and its RecentlyPlayed sort read [lastPlayed].
 */
object PlayTime {
    private const val LAST = "playTime.last."
    private const val TOTAL = "playTime.total."

    private var serial: String? = null
    private var startedAt = 0L

    /** Starts timing [serial]; the running session, if it is another game's, ends first. */
    fun startSession(serial: String?) {
        if (serial.isNullOrBlank() || serial == this.serial) return
        endSession()
        this.serial = serial
        startedAt = System.currentTimeMillis()
        MainActivityRuntime.prefs.edit { putLong(LAST + serial, startedAt) }
    }

    /** Adds the running session's time to its game's total. */
    fun endSession() {
        val serial = serial ?: return
        this.serial = null
        val prefs = MainActivityRuntime.prefs
        prefs.edit { putLong(TOTAL + serial, prefs.getLong(TOTAL + serial, 0) + System.currentTimeMillis() - startedAt) }
    }

    /** When the game was last started, in epoch milliseconds; 0 when never (or cleared). */
    fun lastPlayed(serial: String?): Long = MainActivityRuntime.prefs.getLong(LAST + serial, 0)

    /** Forgets when each game was last played; the totals stay. */
    fun clearRecent() = MainActivityRuntime.prefs.edit {
        MainActivityRuntime.prefs.all.keys.filter { it.startsWith(LAST) }.forEach(::remove)
    }
}
