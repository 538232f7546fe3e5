package com.selritix.ui.achievements

import androidx.compose.runtime.Composable
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

@Composable
fun AchievementsScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.achievements"), onBack) {}
}
