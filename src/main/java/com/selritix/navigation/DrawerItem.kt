package com.selritix.navigation

import androidx.compose.ui.graphics.Color

/**
 * One entry in the drawer list. Either routes to [destination] or runs
 * [onAction].
 */
internal data class DrawerItem(
    val titleKey: String,
    val glyph: String,
    val destination: AppRoute? = null,
    val iconRes: Int? = null,
    val iconTint: Color? = null,
    val onAction: (() -> Unit)? = null,
    val friendsBadge: Boolean = false,
)
