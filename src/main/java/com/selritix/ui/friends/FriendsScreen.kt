/*
 * Shows the friends screen as an ArmsScreen titled with the nav.friends string, with
 * RpcnFriendsSection inside a column padded by 16 dp. It also draws the friends glyph as one text
 * character in the color and size the caller passes.
 */
package com.selritix.ui.friends

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen
import com.selritix.ui.settings.RpcnFriendsSection

@Composable
fun FriendsScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.friends"), onBack) { Column(Modifier.padding(16.dp)) { RpcnFriendsSection() } }
}

/** The friends glyph of the drawer and the emulation menu. */
@Composable
fun FriendsGlyphWithBadge(color: Color, size: TextUnit) {
    Text("☺", color = color, fontSize = size)
}
