package com.selritix.ui.achievements

/**
 * Filter choices for the achievement list; visible only within this file.
 */
private enum class AchFilter { ALL, UNLOCKED, LOCKED, MISSABLE }
