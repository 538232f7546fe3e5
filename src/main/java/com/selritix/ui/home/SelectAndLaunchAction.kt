/*
 * A callback that first moves the selection to its index, then launches the game.
 */
package com.selritix.ui.home

import com.selritix.GameInfo

private class SelectAndLaunchAction(private val viewModel: HomeViewModel, private val index: Int, private val game: GameInfo) : () -> Unit {
    override fun invoke() { viewModel.setSelection(index); viewModel.launch(game) }
}
