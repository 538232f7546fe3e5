/*
 * Draws the library's on-screen keyboard panel from state held in LibraryKeyboard, so any change
 * to those values redraws the panel. One setting chooses between a system input field and a custom
 * key grid. In grid mode the panel shows the typed text, or the placeholder when nothing is typed,
 * followed by one row of key caps for each entry in rows. A key is highlighted from the row and
 * col cursor and the shift state. Tapping a key moves the cursor onto it and then calls pressKey
 * with that key.
 */
package com.selritix.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object `ComposableSingletons$LibraryKeyboardKt` {
  internal val keyboardPanel: (@Composable () -> Unit) = {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start, modifier = Modifier.padding(12.dp)) {
      // Only an exact true selects the system field; any other value shows the custom grid.
      if (LibraryKeyboard.useSystemIme.value == true) {
        LibraryKeyboard.SystemImeField()
      } else {
        // With empty text the placeholder is shown in the dimmer onSurfaceVariant colour. The line
        // is capped at one line with an ellipsis, so long input does not make the panel taller.
        val display = if (LibraryKeyboard.text.value.isEmpty()) LibraryKeyboard.placeholder.value else LibraryKeyboard.text.value
        Text(text = display, color = if (LibraryKeyboard.text.value.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface, fontSize = 18.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp))
        // r and c are the row and column indexes that are compared against the cursor below.
        LibraryKeyboard.rows.forEachIndexed { r, cells ->
          Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
            cells.forEachIndexed { c, key ->
              // A key is highlighted when it has the cursor, or when it is an active shift key.
              val focused = (LibraryKeyboard.row.intValue == r && LibraryKeyboard.col.intValue == c) || (key == "shift" && LibraryKeyboard.shifted.value)
              with(LibraryKeyboard) {
                // The click lambda is remembered per row, column and key, so the same instance is
                // reused across recompositions until one of those changes.
                KeyCap(LibraryKeyboard.glyphOf(key), focused, LibraryKeyboard.weightOf(key), remember(r, c, key) {
                  {
                    // The cursor moves to the tapped key before the key is pressed, so the
                    // highlight follows touch input as well as cursor movement.
                    LibraryKeyboard.row.intValue = r
                    LibraryKeyboard.col.intValue = c
                    LibraryKeyboard.pressKey(key)
                  }
                })
              }
            }
          }
        }
      }
    }
  }
  /**
   * Shows the current placeholder as plain, unstyled text.
   */
  internal val placeholderText: (@Composable () -> Unit) = { Text(text = LibraryKeyboard.placeholder.value) }
}
