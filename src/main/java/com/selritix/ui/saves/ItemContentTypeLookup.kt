/*
 * Adapts a per-Entry content-type function into an index-based lookup over items.
 */
package com.selritix.ui.saves

class ItemContentTypeLookup(
    private val contentType: (Entry) -> Any?,
    private val items: List<Entry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
