package com.selritix.ui.home

import com.selritix.GameInfo

// No content type; the item is still read for its index.
internal class HomeScreenKtGameShelfItemsIndexedDefault2(
  private val items: List<GameInfo>
) : Function1<Int, Void?> {
  override fun invoke(i: Int): Void? {
    // An out-of-range index still throws here, although the value is discarded.
    items[i]
    return null
  }
}
