/*
 * Copies a picked save-state file into the next free slot on the IO dispatcher, then maps the
 * returned slot or error code onto the notice, failure and refresh-key states.
 */
package com.selritix.ui.saves

import com.selritix.i18n.I18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importState(
    context: android.content.Context,
    uri: android.net.Uri,
    failureState: androidx.compose.runtime.MutableState<String?>,
    noticeState: androidx.compose.runtime.MutableState<String?>,
    refreshKeyState: androidx.compose.runtime.MutableState<Int>,
) {
    val resultSlot = withContext(Dispatchers.IO) {
        importSaveStateToNextFreeSlot(context, uri)
    }
    // A non-negative result is the slot written to; negative values are error codes.
    if (resultSlot >= 0) {
        failureState.value = null
        noticeState.value = "${I18n.get("savestate.import")} · ${resultSlot + 1}"
        refreshKeyState.value += 1
    } else if (resultSlot == -3) {
        noticeState.value = null
        failureState.value = "savestate.import.needsGame"
    } else if (resultSlot == -1) {
        noticeState.value = null
        failureState.value = "savestate.import.slotsFull"
    } else {
        noticeState.value = null
        failureState.value = "savestate.import.failed"
    }
}
