/*
 * Asks NativeApp to delete one save-state slot, then on the main thread either sets a notice and
 * bumps the refresh key or sets a failure key, clearing the other message.
 */
package com.selritix.ui.saves

import com.selritix.i18n.I18n
import com.torbevo.NativeApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteSlot(
    slot: Int,
    failureState: androidx.compose.runtime.MutableState<String?>,
    noticeState: androidx.compose.runtime.MutableState<String?>,
    refreshKeyState: androidx.compose.runtime.MutableState<Int>,
) {
    // An exception is treated the same as a false result.
    val deleted = runCatching { NativeApp.deleteStateFromSlot(slot) }.getOrDefault(false)
    withContext(Dispatchers.Main) {
        if (deleted) {
            failureState.value = null
            // Slot is zero-based, so slot 0 is shown as 1.
            noticeState.value = "${I18n.get("action.delete")} · ${slot + 1}"
            refreshKeyState.value += 1
        } else {
            noticeState.value = null
            failureState.value = "savestate.delete.failed"
        }
    }
}
