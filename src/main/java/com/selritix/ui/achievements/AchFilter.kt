package com.selritix.ui.achievements

/**
 * Filter choices for the achievement list.
 */
internal enum class AchFilter { ALL, UNLOCKED, LOCKED, MISSABLE }

/** The core's achievement type of one that can be missed for good. */
private const val TYPE_MISSABLE = 1

internal fun AchFilter.accepts(item: AchievementItem): Boolean = when (this) {
    AchFilter.ALL -> true
    AchFilter.UNLOCKED -> item.unlocked
    AchFilter.LOCKED -> !item.unlocked
    AchFilter.MISSABLE -> item.type == TYPE_MISSABLE
}
