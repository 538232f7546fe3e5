/*
 * Turns a save or load outcome into UI state: it clears the failure and goes back, or it stores an
 * error key.
 */
package com.selritix.ui.saves

import androidx.compose.runtime.MutableState

internal fun applySaveResult(
    ok: Boolean,
    onBack: () -> Unit,
    hardcore: Boolean,
    busy: Boolean,
    mode: SaveMode,
    failure: MutableState<String?>
) {
    if (ok) {
        failure.value = null
        onBack()
    } else {
        // The first true case wins: hardcore, then busy, then Save versus Load.
        val key = when {
            hardcore -> "savestate.error.hardcore"
            busy -> "savestate.error.memcardBusy"
            mode == SaveMode.Save -> "savestate.error.save"
            else -> "savestate.error.load"
        }
        failure.value = key
    }
}
