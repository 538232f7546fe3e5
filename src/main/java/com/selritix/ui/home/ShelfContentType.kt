package com.selritix.ui.home

import com.selritix.GameInfo

// No content type; the item is still read for its index.
internal class ShelfContentType(
  private val items: List<GameInfo>
) : (Int) -> Any? {
  override fun invoke(i: Int): Any? {
    // An out-of-range index still throws here, although the value is discarded.
    items[i]
    return null
  }
}
