/*
 * Adapts a per-Entry span function into the index-based form a lazy grid span callback takes,
 * calling it with the given scope as receiver.
 */
package com.selritix.ui.saves

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanLookup(
    private val span: LazyGridItemSpanScope.(Entry) -> GridItemSpan,
    private val items: List<Entry>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        scope.span(items[index])
}
