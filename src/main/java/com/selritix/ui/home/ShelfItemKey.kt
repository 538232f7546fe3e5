/*
 * Builds each item's key from both its index and its game.
 */
package com.selritix.ui.home

import com.selritix.GameInfo

internal class ShelfItemKey(
  private val key: Function2<Int, GameInfo, Any>,
  private val items: List<GameInfo>
) : Function1<Int, Any> {
  override fun invoke(i: Int): Any = key.invoke(i, items[i])
}
