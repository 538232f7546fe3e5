package com.selritix.navigation

/**
 * Top-level categories surfaced by the Settings tab.
 */
enum class SettingsCategory {
    /**
     * General is where UiNavigator.back() sends Language and About.
     */
    General,
    Info,
    Performance,
    Graphics,
    Audio,
    Controls,
    Hotkeys,
    Network,
    OnScreen,
    Skins,
    Advanced,
    Patches,
    Mods,
    About,
}
