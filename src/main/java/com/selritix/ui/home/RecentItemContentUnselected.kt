/*
 * Draws a recent-games entry the way RecentItemContent does, but never highlighted, so no
 * selection index is passed in. A tap still selects the entry by game and activates it, and the
 * menu action puts the game in menuGame.
 */
package com.selritix.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.selritix.GameInfo

@Composable
internal fun LazyItemScope.RecentItemContentUnselected(
    index: Int,
    items: List<GameInfo>,
    viewModel: HomeViewModel,
    menuGame: MutableState<GameInfo?>
) {
    val item = items[index]
    val open = remember(viewModel, item) {
        {
            viewModel.selectRecentByGame(item)
            viewModel.activateSelected()
        }
    }
    val menu = remember(item) {
        { menuGame.value = item }
    }
    RecentGameCard(
        game = item,
        selected = false,
        onClick = open,
        onMenuClick = menu
    )
}
