package com.selritix.ui.settingshub

import androidx.compose.runtime.Composable
import com.selritix.GameInfo
import com.selritix.i18n.str
import com.selritix.navigation.SettingsCategory
import com.selritix.ui.common.ArmsScreen

@Composable
fun SettingsScreen(category: SettingsCategory, game: GameInfo?, onBack: () -> Unit, onAbout: () -> Unit) {
    ArmsScreen(str("nav.settings"), onBack) {}
}
