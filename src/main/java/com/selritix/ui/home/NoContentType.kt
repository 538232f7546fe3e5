package com.selritix.ui.home

// Default content type for the grid items: none.
internal object NoContentType : (Any) -> Any? {
  /**
   * Ignores the item, so every tile gets the same null content type.
   */
  override fun invoke(item: Any): Any? = null
}
