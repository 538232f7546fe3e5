package com.selritix.config

import com.selritix.GameInfo

/** Which settings a settings screen edits. */
sealed interface SettingsScope {
    /** The settings every game starts from. */
    data object Global : SettingsScope

    /** One game's own settings, stored under its [settingsKey]. */
    data class Game(val settingsKey: String) : SettingsScope

    companion object {
        /** The scope of [game]'s own settings; the global one without a game. */
        fun of(game: GameInfo?): SettingsScope = game?.let { Game(it.settingsKey) } ?: Global
    }
}
