/*
 * Adapts a two-argument key function to a single index argument by looking up the item.
 */
package com.selritix.ui.home

import com.selritix.GameInfo

internal class RecentItemKey(
    private val key: (Int, GameInfo) -> Any?,
    private val items: List<GameInfo>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
