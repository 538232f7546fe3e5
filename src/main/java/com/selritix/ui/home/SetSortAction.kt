/*
 * Forwards a chosen sort order to the view model as a callback.
 */
package com.selritix.ui.home

internal class SetSortAction(private val viewModel: HomeViewModel) : (HomeSort) -> Unit {
    override fun invoke(sort: HomeSort) = viewModel.setSort(sort)
}
