/*
 * After user navigation in the Grid zone, maps the selected game to its lazy-grid item index. It
 * scrolls only when that item is off screen.
 */
package com.selritix.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridState
import com.selritix.GameInfo

suspend fun scrollToSelected(
    state: HomeUiState,
    showSearch: Boolean,
    shownRecents: List<GameInfo>,
    allGamesHeaderShown: Boolean,
    estimatedColumns: Int,
    gridState: LazyGridState,
) {
    if (HomeInputController.zone.value != HomeZone.Grid) return
    if (!HomeInputController.userNavigated) return
    if (state.selectedIndex < 0 || state.visibleGames.isEmpty()) return

    val headerOffset = if (state.initialized && showSearch) 1 else 0
    val panelOffset = headerOffset + 1
    val recentsOffset = if (shownRecents.isNotEmpty()) 1 else 0
    val gamesHeaderOffset = if (allGamesHeaderShown) 1 else 0
    // Items before the games are an optional search header, the panel, an optional recents row and
    // an optional games header, so search plus recents gives 3.
    val dataStart = panelOffset + recentsOffset + gamesHeaderOffset
    val cols = estimatedColumns.coerceAtLeast(1)
    // In Shelf layout, selection 7 with 3 columns maps to data item 2.
    val dataIndex = if (state.layout == LibraryLayout.Shelf) {
        state.selectedIndex / cols
    } else {
        state.selectedIndex
    }
    val selectedItem = dataStart + dataIndex
    val visible = gridState.layoutInfo.visibleItemsInfo
    val firstVisible = visible.firstOrNull()?.index
    val lastVisible = visible.lastOrNull()?.index
    // An empty visible list also forces a scroll.
    val needsScroll = firstVisible == null || lastVisible == null || selectedItem < firstVisible || selectedItem > lastVisible
    if (needsScroll) {
        gridState.animateScrollToItem(selectedItem.coerceAtLeast(0))
    }
}
