/*
 * Click handler for a slot: in delete mode it marks the slot for deletion, and otherwise it starts
 * a save or load.
 */
package com.selritix.ui.saves

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SlotSelectAction(
    private val scope: CoroutineScope,
    private val deleteMode: MutableState<Boolean>,
    private val deleteSlot: MutableState<Int?>,
    private val mode: SaveMode,
    private val onBack: () -> Unit,
    private val failure: MutableState<String?>
) : (Int) -> Unit {
    override fun invoke(slot: Int) {
        if (deleteMode.value) {
            deleteSlot.value = slot
            return
        }
        // The native save or load runs on the IO dispatcher; performSave switches back to Main for
        // the UI updates.
        scope.launch(Dispatchers.IO) {
            performSave(mode, slot, onBack, failure)
        }
    }
}
