/*
 * Callable object that records the tapped slot index as the slot pending deletion.
 */
package com.selritix.ui.saves

import androidx.compose.runtime.MutableState

internal class DeleteSlotSetter(private val deleteSlot: MutableState<Int?>) : (Int) -> Unit {
    override fun invoke(slot: Int) {
        deleteSlot.value = slot
    }
}
