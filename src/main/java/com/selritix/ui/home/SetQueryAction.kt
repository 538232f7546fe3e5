/*
 * Forwards each typed query string to the view model's setQuery.
 */
package com.selritix.ui.home

internal class SetQueryAction(private val viewModel: HomeViewModel) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.setQuery(query)
}
