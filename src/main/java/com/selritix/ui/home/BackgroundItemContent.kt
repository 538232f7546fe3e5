/*
 * Renders one grid cell for a saved background as a tile showing its picture, marked selected when
 * its folder matches the current background's folder.
 */
package com.selritix.ui.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import java.io.File

internal class BackgroundItemContent(
  private val items: List<LibraryBackground.Saved>,
  private val current: LibraryBackground.Saved?,
  private val onSelect: Function1<LibraryBackground.Saved, Unit>,
  private val onRemove: Function1<LibraryBackground.Saved, Unit>
) {
  @Composable
  operator fun invoke(scope: LazyGridItemScope, i: Int) {
    val set: LibraryBackground.Saved = items[i]
    val name: String = set.name
    val folder: File = set.folder
    // Selection compares folders, not whole objects, and a null current background selects
    // nothing.
    val selected: Boolean = folder == current?.folder
    BackgroundTile(
      name = name,
      selected = selected,
      onClick = remember(onSelect, set) { { onSelect.invoke(set) } },
      onLongClick = remember(onRemove, set) { { onRemove.invoke(set) } }
    ) {
      // The picture is cropped to fill the whole tile.
      AsyncImage(
        model = set.picture,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
      )
    }
  }
}
