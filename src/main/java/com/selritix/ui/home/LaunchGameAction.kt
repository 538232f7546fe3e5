/*
 * Wraps launching one fixed game on the view model as a no-argument callback.
 */
package com.selritix.ui.home

import com.selritix.GameInfo

internal class LaunchGameAction(private val viewModel: HomeViewModel, private val game: GameInfo) : () -> Unit {
    override fun invoke() = viewModel.launch(game)
}
