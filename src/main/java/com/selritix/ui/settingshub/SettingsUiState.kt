package com.selritix.ui.settingshub

import com.selritix.GameInfo
import com.selritix.navigation.SettingsCategory

/**
 * Settings hub state: the selected category and the game in context
 * (null when there is none).
 */
data class SettingsUiState(
    val category: SettingsCategory = SettingsCategory.General,
    val game: GameInfo? = null,
)
