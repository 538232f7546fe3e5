/*
 * Holds one game and launches it through the view model when invoked.
 */
package com.selritix.ui.home

import com.selritix.GameInfo

private class LaunchGameSecondAction(private val viewModel: HomeViewModel, private val game: GameInfo) : () -> Unit {
    override fun invoke() = viewModel.launch(game)
}
