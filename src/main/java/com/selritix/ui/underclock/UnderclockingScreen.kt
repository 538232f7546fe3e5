package com.selritix.ui.underclock

import androidx.compose.runtime.Composable
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

@Composable
fun UnderclockingScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.underclocking"), onBack) {}
}
