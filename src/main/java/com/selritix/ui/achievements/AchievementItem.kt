/*
 * Immutable data for one row of the achievement list.
 */
package com.selritix.ui.achievements

/**
 * The MISSABLE filter matches only type 1, so the default type 0 never matches it.
 */
data class AchievementItem(
    val id: Int,
    val title: String,
    val description: String,
    val points: Int,
    val unlocked: Boolean,
    val unlockedMask: Int = -1,
    val progress: String,
    val iconUrl: String,
    val subsetId: Int = 0,
    val primed: Boolean = false,
    val type: Int = 0,
)
