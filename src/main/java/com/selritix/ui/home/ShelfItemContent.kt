/*
 * Draws one shelf game card for each row index.
 */
package com.selritix.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selritix.GameInfo

/**
 * The launch and details callbacks pass straight through to each card.
 */
internal class ShelfItemContent(
  private val items: List<GameInfo>,
  private val coverWidth: Float,
  private val reflectionHeight: Float,
  private val startIndex: Int,
  private val selectedIndex: Int,
  private val onLaunch: Function1<GameInfo, Unit>,
  private val onDetails: Function1<GameInfo, Unit>
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, i: Int) {
    // A card is selected when startIndex + i equals selectedIndex; for example, startIndex 10 and
    // i 2 match a selectedIndex of 12.
    val game: GameInfo = items[i]
    ShelfGameCard(
      game = game,
      coverWidth = coverWidth,
      reflectionHeight = reflectionHeight,
      isSelected = startIndex + i == selectedIndex,
      onLaunch = onLaunch,
      onDetails = onDetails
    )
  }
}
