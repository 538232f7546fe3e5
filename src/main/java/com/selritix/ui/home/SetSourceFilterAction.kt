/*
 * Forwards a source filter to the view model; null is passed through unchanged.
 */
package com.selritix.ui.home

internal class SetSourceFilterAction(private val viewModel: HomeViewModel) : (GameSource?) -> Unit {
    override fun invoke(source: GameSource?) = viewModel.setSourceFilter(source)
}
