/*
 * A no-argument callback that launches its captured game via the view model.
 */
package com.selritix.ui.home

import com.selritix.GameInfo

private class LaunchGameThirdAction(private val viewModel: HomeViewModel, private val game: GameInfo) : () -> Unit {
    override fun invoke() = viewModel.launch(game)
}
