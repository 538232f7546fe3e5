/*
 * Turns a per-item content-type function into an index-based one by looking up the item at that
 * index in items.
 */
package com.selritix.ui.packages

import kotlin.jvm.functions.Function1

internal class ItemContentTypeLookup(
        private val contentType: (item: Any?) -> Any?,
        private val items: List<Any?>
) : Function1<Int, Any?> {
	override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
