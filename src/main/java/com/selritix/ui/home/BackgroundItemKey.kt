/*
 * Maps a grid index to the stable key of the background at that index.
 */
package com.selritix.ui.home

internal class BackgroundItemKey(
  private val key: Function1<LibraryBackground.Saved, Any>,
  private val items: List<LibraryBackground.Saved>
) : Function1<Int, Any> {
  override fun invoke(i: Int): Any = key.invoke(items[i])
}
