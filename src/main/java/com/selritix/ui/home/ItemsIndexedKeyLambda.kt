/*
 * Adapts an index-and-item key function to index-only calls by reading items[i].
 */
package com.selritix.ui.home

internal class ItemsIndexedKeyLambda(private val key: (Int, Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(i, items[i])
}
