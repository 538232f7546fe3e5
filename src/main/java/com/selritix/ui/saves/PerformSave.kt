/*
 * Runs a native save or load for one slot, gathers extra failure context, and passes the result to
 * applySaveResult on the main thread.
 */
package com.selritix.ui.saves

import androidx.compose.runtime.MutableState

import com.torbevo.NativeApp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun performSave(mode: SaveMode, slot: Int, onBack: () -> Unit, failure: MutableState<String?>) {
    val ok = when (mode) {
        SaveMode.Save -> NativeApp.saveStateToSlot(slot)
        SaveMode.Load -> NativeApp.loadStateFromSlot(slot)
    }
    // Memcard busy is checked only for failed saves, and hardcore only for failures; a query that
    // throws counts as false.
    val busy = if (!ok && mode == SaveMode.Save) {
        try { NativeApp.isMemcardBusy() } catch (_: Throwable) { false }
    } else false
    val hardcore = if (!ok) {
        try { NativeApp.isHardcoreMode() } catch (_: Throwable) { false }
    } else false
    withContext(Dispatchers.Main) { applySaveResult(ok, onBack, hardcore, busy, mode, failure) }
}
