package com.selritix.ui.controls

import androidx.compose.runtime.Composable
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

@Composable
fun ControllerManagerScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.controllers"), onBack) {}
}
