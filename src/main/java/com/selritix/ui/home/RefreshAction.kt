/*
 * Wraps the view model's refresh as a no-argument callback for the UI.
 */
package com.selritix.ui.home

internal class RefreshAction(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
