/*
 * Holds ready-made composable pieces for the home screen, each stored once as a field so callers
 * pass the same lambda instance instead of building a new one on every recomposition. Most are
 * text labels that look up their words through str with a key each time they run, covering the
 * toolbar, menus, category dialogs, background options and button slots. The rest are fixed
 * visuals: a grid divider, a loading spinner, the default background image, a plus glyph and small
 * emoji badges. The receiver type sets where each fits: RowScope lambdas go into row-based button
 * content, LazyGridItemScope lambdas into lazy grid items, and plain lambdas into title, text or
 * other slots.
 */
package com.selritix.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selritix.R
import com.selritix.i18n.str

object `ComposableSingletons$HomeScreenKt` {
  internal val exitLabel: (@Composable RowScope.() -> Unit) = { Text(str("games.toolbar.exit")) }
  /**
   * Shows the same action.cancel text as cancelLabel and renameCancelLabel, but each is its own
   * field with its own instance.
   */
  internal val menuCancelLabel: (@Composable RowScope.() -> Unit) = { Text(str("action.cancel")) }
  internal val exitTitle: (@Composable () -> Unit) = { Text(str("games.exit.title")) }
  internal val exitMessage: (@Composable () -> Unit) = { Text(str("games.exit.message")) }
  /**
   * The padding grows the label's area by 24dp in width (12dp per side) and 10dp in height around
   * the text.
   */
  internal val clearRecentsLabel: (@Composable () -> Unit) = {
    Text(text = str("games.recent.clearAll"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp))
  }
  /**
   * The outline colour at 34% alpha gives a faint line, and the 8dp vertical padding leaves 16dp
   * of space in total around it.
   */
  internal val sectionDivider: (@Composable LazyGridItemScope.() -> Unit) = {
    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.34f), modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp))
  }
  /**
   * A fixed 240dp height gives the grid item a real size while nothing else is loaded, and full
   * width with centre alignment places the spinner in the middle of that area.
   */
  internal val loadingSpinner: (@Composable LazyGridItemScope.() -> Unit) = {
    Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxWidth().height(240.dp)) {
      CircularProgressIndicator()
    }
  }
  internal val newCategoryTitle: (@Composable () -> Unit) = { Text(str("games.categories.new")) }
  internal val addCategoryLabel: (@Composable RowScope.() -> Unit) = { Text(str("games.categories.add")) }
  internal val removeBackgroundLabel: (@Composable RowScope.() -> Unit) = { Text(str("games.background.remove")) }
  internal val cancelLabel: (@Composable RowScope.() -> Unit) = { Text(str("action.cancel")) }
  /**
   * Confirms with the action.ok text, not a word for delete.
   */
  internal val confirmDeleteLabel: (@Composable RowScope.() -> Unit) = { Text(str("action.ok")) }
  internal val themeInfoTitle: (@Composable () -> Unit) = { Text(str("games.background.themeInfo.title")) }
  internal val themeInfoText: (@Composable () -> Unit) = { Text(str("games.background.themeInfo.body")) }
  internal val themeInfoOkLabel: (@Composable RowScope.() -> Unit) = { Text(str("action.ok")) }
  internal val okLabel: (@Composable RowScope.() -> Unit) = { Text(str("action.ok")) }
  internal val deleteCategoryLabel: (@Composable RowScope.() -> Unit) = { Text(str("games.categories.delete")) }
  internal val renameCategoryTitle: (@Composable () -> Unit) = { Text(str("games.categories.rename")) }
  internal val renameOkLabel: (@Composable RowScope.() -> Unit) = { Text(str("action.ok")) }
  internal val renameCancelLabel: (@Composable RowScope.() -> Unit) = { Text(str("action.cancel")) }
  /**
   * Uses the same games.categories.delete key as deleteCategoryLabel, once as a title and once as
   * a button label.
   */
  internal val deleteCategoryTitle: (@Composable () -> Unit) = { Text(str("games.categories.delete")) }
  /**
   * Crop scales the image to fill the whole area while keeping its aspect ratio, cutting off
   * whatever overflows; a null contentDescription marks it as decorative for accessibility
   * services.
   */
  internal val defaultBackground: (@Composable () -> Unit) = {
    Image(painter = painterResource(id = R.drawable.library_bg_xmb), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
  }
  /**
   * The plus sign is a literal, so it is not looked up through str.
   */
  internal val addBackgroundGlyph: (@Composable () -> Unit) = { Text("+", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 34.sp) }
  /**
   * All three badges use the same 11sp size and 5dp by 2dp padding, so they come out the same size
   * when placed side by side.
   */
  internal val installedBadge: (@Composable () -> Unit) = { Text("📦", fontSize = 11.sp, modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp)) }
  internal val keyBadge: (@Composable () -> Unit) = { Text("🔑", fontSize = 11.sp, modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp)) }
  internal val lockBadge: (@Composable () -> Unit) = { Text("🔒", fontSize = 11.sp, modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp)) }
  internal val compilingFirmwareTitle: (@Composable () -> Unit) = { Text(str("games.compilingFirmware.title")) }
  /**
   * Renders nothing, for places that take a composable but should show no content.
   */
  internal val noButton: (@Composable () -> Unit) = {}
}
