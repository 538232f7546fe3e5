package com.selritix.ui.saves

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.remember

/** Slot tiles for the save/load picker grid. */
public class SaveStatePickerItems(
  private val items: List<Int>,
  private val mode: SaveMode,
  private val scope: kotlinx.coroutines.CoroutineScope,
  private val onBack: () -> Unit,
  private val refreshKey: androidx.compose.runtime.MutableState<Int>,
  private val deleteMode: androidx.compose.runtime.MutableState<Boolean>,
  private val deleteSlot: androidx.compose.runtime.MutableState<Int?>,
  private val failure: androidx.compose.runtime.MutableState<String?>) {
  @androidx.compose.runtime.Composable
  public fun invoke(scope: LazyGridItemScope, i: Int) {
    val slot = items[i]
    // Reading both state values here recomposes the tile when either changes.
    SlotTile(
        slot = slot,
        mode = mode,
        refreshKey = refreshKey.value,
        deleteMode = deleteMode.value,
        onRequestDelete = remember { DeleteSlotSetter(deleteSlot) },
        // In delete mode a tap marks the slot for deletion; otherwise the slot is saved or loaded.
        onSelect = remember(this.scope, mode, onBack) {
          // this.scope is the constructor's coroutine scope; the bare scope parameter is the grid
          // item scope.
          SlotSelectAction(this.scope, deleteMode, deleteSlot, mode, onBack, failure)
        })
  }
}
