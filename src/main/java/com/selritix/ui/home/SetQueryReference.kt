/*
 * Wraps the view model's setQuery as a (String) -> Unit function object.
 */
package com.selritix.ui.home

class SetQueryReference(
    private val viewModel: HomeViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.setQuery(query)
    }
}
