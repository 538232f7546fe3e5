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
        MainActivityRuntime.prefs.edit { putString(UNLOCKED + serial, NativeApp.getUnlockedAchievements().joinToString(",")) }
    }
}
