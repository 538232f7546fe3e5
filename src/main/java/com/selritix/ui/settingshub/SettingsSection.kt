/*
 * Pairs a settings category with a title key and glyph string.
 */
package com.selritix.ui.settingshub

import com.selritix.navigation.SettingsCategory

/**
 * As a data class, equal fields make sections compare equal.
 */
internal data class SettingsSection(
    val category: SettingsCategory,
    val titleKey: String,
    val glyph: String,
)
