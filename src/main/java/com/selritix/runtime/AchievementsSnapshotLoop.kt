package com.selritix.runtime

import com.selritix.AchievementsProgress
import com.selritix.EmuState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun MainActivityRuntime.snapshotAchievementsLoop() {
    // Serial is read once, so every loop snapshot uses this value.
    val currentSerial = MainActivityRuntime.currentGame.value?.serial
    if (MainActivityRuntime.eState.value != EmuState.RUNNING) {
        withContext(Dispatchers.Default) { AchievementsProgress.snapshot(currentSerial) }
        return
    }
    // First periodic snapshot comes after 15 s, then every 2 min until cancelled.
    delay(15_000L)
    while (true) {
        withContext(Dispatchers.Default) { AchievementsProgress.snapshot(currentSerial) }
        delay(120_000L)
    }
}
