package com.selritix

import androidx.core.content.edit
import com.selritix.runtime.MainActivityRuntime
import com.torbevo.NativeApp

/**
 * The achievements each game has unlocked, saved from the core while the game runs (prefs
 * "achievements.unlocked.<serial>": the ids, comma-separated), so they are known when it doesn't.
 */
object AchievementsProgress {
    private const val UNLOCKED = "achievements.unlocked."

    fun snapshot(serial: String?) {
        if (serial == null || !NativeApp.hasActiveVM()) return
        val ids = NativeApp.getUnlockedAchievements().map(Int::toString)
        val before = MainActivityRuntime.prefs.getString(UNLOCKED + serial, null)?.split(",")
        MainActivityRuntime.prefs.edit { putString(UNLOCKED + serial, ids.joinToString(",")) }
        // An id the last snapshot of this game lacked is an unlock the app sees now.
        if (before != null && ids.any { it !in before }) MainActivityRuntime.instance?.let(TrophySound::play)
    }
}
