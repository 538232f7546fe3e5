package com.selritix.ui.trophies

import androidx.compose.runtime.Composable
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

@Composable
fun TrophiesScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.trophies"), onBack) {}
}
