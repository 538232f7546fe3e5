package com.selritix.ui.friends

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

@Composable
fun FriendsScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.friends"), onBack) {}
}

/** The friends glyph of the drawer and the emulation menu. */
@Composable
fun FriendsGlyphWithBadge(color: Color, size: TextUnit) {
    Text("☺", color = color, fontSize = size)
}
