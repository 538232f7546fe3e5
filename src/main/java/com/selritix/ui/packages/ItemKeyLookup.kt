/*
 * Turns a per-item key function into an index-based one by looking up the item at that index in
 * items.
 */
package com.selritix.ui.packages

import kotlin.jvm.functions.Function1

/** index-based key lambda */
internal class ItemKeyLookup(
        private val key: (item: Any?) -> Any,
        private val items: List<Any?>
) : Function1<Int, Any> {
	override fun invoke(index: Int): Any = key.invoke(items[index])
}
