package com.selritix.ui.home

// Default content type for the grid items: none.
internal object HomeScreenKtBackgroundSheetItemsDefault1 : Function1<Any, Void?> {
  /**
   * Ignores the item, so every tile gets the same null content type.
   */
  override fun invoke(i: Any): Void? = null
}
