/*
 * Adapts a per-background content-type function into an index-based lookup over the items list.
 */
package com.selritix.ui.home

internal class BackgroundContentType(
  private val contentType: Function1<LibraryBackground.Saved, Any?>,
  private val items: List<LibraryBackground.Saved>
) : Function1<Int, Any?> {
  override fun invoke(i: Int): Any? = contentType.invoke(items[i])
}
