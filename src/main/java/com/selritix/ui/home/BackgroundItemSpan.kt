/*
 * Adapts a per-background span function into the index-based span lookup a lazy grid expects,
 * passing the span scope through unchanged.
 */
package com.selritix.ui.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class BackgroundItemSpan(
  private val span: Function2<LazyGridItemSpanScope, LibraryBackground.Saved, GridItemSpan>,
  private val items: List<LibraryBackground.Saved>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan =
    span.invoke(scope, items[i])
}
