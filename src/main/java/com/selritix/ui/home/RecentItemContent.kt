/*
 * Draws one recent-games entry as a RecentGameCard, highlighted when its index equals recentSel. A
 * tap selects the entry by its game rather than by its index, then activates the selection, and
 * the menu action stores the game in menuGame.
 */
package com.selritix.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.selritix.GameInfo

@Composable
internal fun LazyItemScope.RecentItemContent(
    index: Int,
    items: List<GameInfo>,
    recentSel: Int,
    viewModel: HomeViewModel,
    menuGame: MutableState<GameInfo?>
) {
    val item = items[index]
    val selected = index == recentSel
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
        selected = selected,
        onClick = open,
        onMenuClick = menu
    )
}
