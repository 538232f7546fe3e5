/*
 * Gives the controller the recents count and a launch callback. An out-of-range index launches
 * nothing.
 */
package com.selritix.ui.home

import com.selritix.GameInfo

fun bindRecentLaunches(
    shownRecents: List<GameInfo>,
    viewModel: HomeViewModel,
) {
    HomeInputController.setRecents(shownRecents.size) { index ->
        shownRecents.getOrNull(index)?.let { game -> viewModel.launch(game) }
    }
}
