/*
 * Maps any valid index to the current layout's name, so every item shares one value.
 */
package com.selritix.ui.home

import com.selritix.GameInfo

internal class GridContentType(
    private val items: List<GameInfo>,
    private val state: HomeUiState
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return state.layout.name
    }
}
