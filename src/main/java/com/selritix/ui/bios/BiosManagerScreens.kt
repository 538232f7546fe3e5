package com.selritix.ui.bios

import androidx.compose.runtime.Composable
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

@Composable
fun BiosManagerScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.bios"), onBack) {}
}
