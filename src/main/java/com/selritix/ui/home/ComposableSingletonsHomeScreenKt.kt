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

/**
 * Each value here is built once and reused, so every recomposition receives the same lambda
 * instance for these fixed pieces of content.
 */
object `ComposableSingletons$HomeScreenKt` {
  internal val `lambda$1229570553`: (@Composable RowScope.() -> Unit) = { Text(str("games.toolbar.exit")) }
  internal val `lambda$1535917307`: (@Composable RowScope.() -> Unit) = { Text(str("action.cancel")) }
  internal val `lambda$-1281712896`: (@Composable () -> Unit) = { Text(str("games.exit.title")) }
  internal val `lambda$1018944129`: (@Composable () -> Unit) = { Text(str("games.exit.message")) }
  internal val `lambda$-300477392`: (@Composable () -> Unit) = {
    Text(text = str("games.recent.clearAll"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp))
  }
  /**
   * The outline color at 34% opacity gives a faint rule, and 8.dp above and below puts 16.dp of
   * space between the sections it splits.
   */
  internal val `lambda$-1813583276`: (@Composable LazyGridItemScope.() -> Unit) = {
    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.34f), modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp))
  }
  /**
   * The fixed 240.dp height gives the centered spinner a visible area that spans the full width of
   * the grid item.
   */
  internal val `lambda$1676968755`: (@Composable LazyGridItemScope.() -> Unit) = {
    Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxWidth().height(240.dp)) {
      CircularProgressIndicator()
    }
  }
  internal val `lambda$-16681316`: (@Composable () -> Unit) = { Text(str("games.categories.new")) }
  internal val `lambda$1629157401`: (@Composable RowScope.() -> Unit) = { Text(str("games.categories.add")) }
  internal val `lambda$426429857`: (@Composable RowScope.() -> Unit) = { Text(str("games.background.remove")) }
  internal val `lambda$2025578915`: (@Composable RowScope.() -> Unit) = { Text(str("action.cancel")) }
  internal val `lambda$-193043927`: (@Composable RowScope.() -> Unit) = { Text(str("action.ok")) }
  internal val `lambda$-817717904`: (@Composable () -> Unit) = { Text(str("games.background.themeInfo.title")) }
  internal val `lambda$2029242545`: (@Composable () -> Unit) = { Text(str("games.background.themeInfo.body")) }
  internal val `lambda$1642798920`: (@Composable RowScope.() -> Unit) = { Text(str("action.ok")) }
  internal val `lambda$2004864789`: (@Composable RowScope.() -> Unit) = { Text(str("action.ok")) }
  internal val `lambda$38878035`: (@Composable RowScope.() -> Unit) = { Text(str("games.categories.delete")) }
  internal val `lambda$-1776947858`: (@Composable () -> Unit) = { Text(str("games.categories.rename")) }
  internal val `lambda$-454259660`: (@Composable RowScope.() -> Unit) = { Text(str("action.ok")) }
  internal val `lambda$1874720882`: (@Composable RowScope.() -> Unit) = { Text(str("action.cancel")) }
  internal val `lambda$58894989`: (@Composable () -> Unit) = { Text(str("games.categories.delete")) }
  /**
   * Crop fills the whole box without letterboxing and trims the overflow. A null description marks
   * the image as decorative for accessibility.
   */
  internal val `lambda$-1261214479`: (@Composable () -> Unit) = {
    Image(painter = painterResource(id = R.drawable.library_bg_xmb), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
  }
  internal val `lambda$-277162008`: (@Composable () -> Unit) = { Text("+", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 34.sp) }
  /**
   * The three emoji badges share an 11.sp size and the same padding so they match in size when
   * shown side by side.
   */
  internal val `lambda$-1621737937`: (@Composable () -> Unit) = { Text("📦", fontSize = 11.sp, modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp)) }
  internal val `lambda$-706970620`: (@Composable () -> Unit) = { Text("🔑", fontSize = 11.sp, modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp)) }
  internal val `lambda$-1874001627`: (@Composable () -> Unit) = { Text("🔒", fontSize = 11.sp, modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp)) }
  internal val `lambda$2113108111`: (@Composable () -> Unit) = { Text(str("games.compilingFirmware.title")) }
  /**
   * This renders nothing.
   */
  internal val `lambda$-1681885421`: (@Composable () -> Unit) = {}
}
