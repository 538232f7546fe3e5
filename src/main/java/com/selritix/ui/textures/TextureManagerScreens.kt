package com.selritix.ui.textures

import androidx.compose.runtime.Composable
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

@Composable
fun TextureManagerScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.textures"), onBack) {}
}
