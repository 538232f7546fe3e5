/*
 * Adapts a span function that takes scope, index and item into the two-argument form a lazy grid
 * span expects, reading the item from the list by index.
 */
package com.selritix.ui.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ItemsIndexedSpanLambda(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(scope, i, items[i])
}
