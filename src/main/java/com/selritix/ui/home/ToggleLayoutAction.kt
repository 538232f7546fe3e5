/*
 * Wraps the view model's layout toggle as a no-argument callback.
 */
package com.selritix.ui.home

internal class ToggleLayoutAction(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleLayout()
}
