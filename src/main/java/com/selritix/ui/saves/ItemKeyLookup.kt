/*
 * Turns a per-Entry key function into an index lookup over items.
 */
package com.selritix.ui.saves

class ItemKeyLookup(
    private val key: (Entry) -> Any,
    private val items: List<Entry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
