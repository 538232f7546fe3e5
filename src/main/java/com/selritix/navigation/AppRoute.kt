/*
 * Lists every destination the app can show. Each one is a data object or data class, so two routes
 * are equal when their fields are equal. AnimatedContent uses that equality to tell screens apart,
 * so opening Settings with a different category or game counts as a new target and plays a
 * transition.
 */
package com.selritix.navigation

import com.selritix.GameInfo

sealed interface AppRoute {
    data object Home : AppRoute
    data class Settings(
        val category: SettingsCategory = SettingsCategory.General,
        val game: GameInfo? = null,
        val returnTo: AppRoute? = null,
    ) : AppRoute
    data class SaveManager(val game: GameInfo? = null) : AppRoute
    data object Achievements : AppRoute
    data object Trophies : AppRoute
    data object Friends : AppRoute
    data object News : AppRoute
    data object PackageInstaller : AppRoute
    data object BiosManager : AppRoute
    data object ModLibrary : AppRoute
    data object ControllerManager : AppRoute
    data object TextureManager : AppRoute
    data object Language : AppRoute
    data object Underclocking : AppRoute
    data object CoreSettings : AppRoute
    data object About : AppRoute
}
