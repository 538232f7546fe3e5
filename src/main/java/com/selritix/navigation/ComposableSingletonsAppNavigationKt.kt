/*
 * Maps each AppRoute to the screen composable that draws it, and wires every screen's callbacks
 * into UiNavigator. Routes that carry data, Settings and SaveManager, pass their fields into the
 * screen. Settings backs out to its returnTo route, or to Home when that is null. Its back
 * callback is remembered per destination, so a new lambda is only built when the route changes.
 */
package com.selritix.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.selritix.GameInfo
import com.selritix.config.SettingsScope
import com.selritix.ui.about.AboutScreen
import com.selritix.ui.achievements.AchievementsScreen
import com.selritix.ui.bios.BiosManagerScreen
import com.selritix.ui.controls.ControllerManagerScreen
import com.selritix.ui.friends.FriendsScreen
import com.selritix.ui.home.HomeScreen
import com.selritix.ui.language.LanguageScreen
import com.selritix.ui.mods.ModLibraryScreen
import com.selritix.ui.news.NewsScreen
import com.selritix.ui.packages.PackageInstallerScreen
import com.selritix.ui.saves.SaveManagerScreen
import com.selritix.ui.settings.CoreSettingsScreen
import com.selritix.ui.settingshub.SettingsScreen
import com.selritix.ui.textures.TextureManagerScreen
import com.selritix.ui.trophies.TrophiesScreen
import com.selritix.ui.underclock.UnderclockingScreen

internal object ComposableSingletonsAppNavigationKt {
    /**
     * The lambda sits in a mutable JVM field on an object, so callers read one shared instance.
     * Its AnimatedContentScope receiver lets it serve as animated content keyed on AppRoute; the
     * body never uses that scope.
     */
    @JvmField
    internal var routeScreen: @Composable AnimatedContentScope.(AppRoute) -> Unit =
        { destination: AppRoute ->
            when (destination) {
                // Home has no back action. Its menu only sets the drawer flag, and running a
                // selected game opens Settings for that game.
                AppRoute.Home -> HomeScreen(
                    onMenu = { UiNavigator.drawerOpen.value = true },
                    onRunSelectedGame = { game: GameInfo -> UiNavigator.navigate(AppRoute.Settings(game = game)) },
                )

                is AppRoute.Settings -> SettingsScreen(
                    category = destination.category,
                    game = destination.game,
                    onBack = remember(destination) {
                        { UiNavigator.navigate(destination.returnTo ?: AppRoute.Home) }
                    },
                    onAbout = { UiNavigator.navigate(AppRoute.About) },
                )

                // These screens return to Home through a function reference to UiNavigator.home
                // rather than a new lambda.
                AppRoute.BiosManager -> BiosManagerScreen(onBack = UiNavigator::home)
                AppRoute.PackageInstaller -> PackageInstallerScreen(onBack = UiNavigator::home)
                AppRoute.CoreSettings -> CoreSettingsScreen(onBack = UiNavigator::home, scope = SettingsScope.Global, null)
                is AppRoute.SaveManager -> SaveManagerScreen(onBack = UiNavigator::home, game = destination.game)
                AppRoute.ControllerManager -> ControllerManagerScreen(onBack = UiNavigator::home)
                AppRoute.ModLibrary -> ModLibraryScreen(onBack = UiNavigator::home)
                AppRoute.Underclocking -> UnderclockingScreen(onBack = UiNavigator::home)
                AppRoute.TextureManager -> TextureManagerScreen(onBack = UiNavigator::home)
                AppRoute.Achievements -> AchievementsScreen(onBack = UiNavigator::home)
                AppRoute.Trophies -> TrophiesScreen(onBack = UiNavigator::home)
                // Unlike its neighbours, Language backs out to the General settings category
                // instead of Home.
                AppRoute.Language -> LanguageScreen(onBack = { UiNavigator.navigate(AppRoute.Settings(SettingsCategory.General)) })
                AppRoute.News -> NewsScreen(onBack = UiNavigator::home)
                AppRoute.Friends -> FriendsScreen(onBack = UiNavigator::home)
                AppRoute.About -> AboutScreen(onBack = UiNavigator::home)
            }
        }
}
