/*
 * Same as RecentContentType: null for any valid index, and throws on out-of-range ones.
 */
package com.selritix.ui.home

import com.selritix.GameInfo

internal class UnselectedRecentContentType(
    private val items: List<GameInfo>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
