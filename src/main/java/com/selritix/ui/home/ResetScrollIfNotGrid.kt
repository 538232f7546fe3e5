/*
 * Animates the grid back to its first item whenever focus is outside the Grid zone.
 */
package com.selritix.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridState

suspend fun resetScrollIfNotGrid(gridState: LazyGridState) {
    if (HomeInputController.zone.value != HomeZone.Grid) {
        gridState.animateScrollToItem(0)
    }
}
