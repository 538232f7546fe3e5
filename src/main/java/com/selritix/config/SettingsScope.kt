package com.selritix.config

/** Which settings a settings screen edits. */
sealed interface SettingsScope {
    /** The settings every game starts from. */
    data object Global : SettingsScope
}
