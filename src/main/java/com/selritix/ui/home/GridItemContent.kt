/*
 * Draws one home-library entry in a lazy grid, as a grid card or a list card depending on the
 * layout in the UI state. Either card is highlighted when its index equals the selected index. Its
 * menu action stores the game in the shared menuGame state.
 */
package com.selritix.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.selritix.GameInfo

@Composable
internal fun LazyGridItemScope.GridItemContent(
    index: Int,
    items: List<GameInfo>,
    state: HomeUiState,
    viewModel: HomeViewModel,
    menuGame: MutableState<GameInfo?>
) {
    val item = items[index]
    if (state.layout == LibraryLayout.Grid) {
        val selected = index == state.selectedIndex
        // In grid layout a tap only moves the selection, and the separate primary action launches
        // the game.
        val select = remember(viewModel, index) {
            {
                viewModel.setSelection(index)
            }
        }
        val open = remember(viewModel, item) {
            {
                viewModel.launch(item)
            }
        }
        val menu = remember(item) {
            { menuGame.value = item }
        }
        GameGridCard(
            game = item,
            selected = selected,
            onClick = select,
            onPrimaryAction = open,
            onMenuClick = menu
        )
    } else {
        val selected = index == state.selectedIndex
        // The keys include both index and item, so the remembered lambda is rebuilt when either
        // one changes.
        val open = remember(viewModel, index, item) {
            {
                viewModel.setSelection(index)
                viewModel.activateSelected()
            }
        }
        val menu = remember(item) {
            { menuGame.value = item }
        }
        GameListCard(
            game = item,
            selected = selected,
            onClick = open,
            onMenuClick = menu
        )
    }
}
