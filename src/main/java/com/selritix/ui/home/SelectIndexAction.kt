/*
 * A no-argument callback that moves the view model's selection to one index.
 */
package com.selritix.ui.home

private class SelectIndexAction(private val viewModel: HomeViewModel, private val index: Int) : () -> Unit {
    override fun invoke() = viewModel.setSelection(index)
}
