/*
 * Gives each screen a composable entry point on AnimatedContentScope. Each builds its AppRoute and
 * passes it with the scope to the shared Route helper, which forwards both to routeScreen. Routes
 * that take arguments pass them through unchanged, so every screen is chosen in that one mapping.
 */
package com.selritix.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import com.selritix.GameInfo

// Each route renders through the one screen mapping of ComposableSingletonsAppNavigationKt.

@Composable
private fun AnimatedContentScope.Route(route: AppRoute) = ComposableSingletonsAppNavigationKt.routeScreen(this, route)

@Composable
fun AnimatedContentScope.HomeRoute() = Route(AppRoute.Home)

/**
 * The parameters are passed by name into Settings; a null returnTo or game is passed on as null.
 */
@Composable
fun AnimatedContentScope.SettingsRoute(category: SettingsCategory, returnTo: AppRoute?, game: GameInfo?) =
    Route(AppRoute.Settings(category = category, game = game, returnTo = returnTo))

@Composable
fun AnimatedContentScope.AchievementsRoute() = Route(AppRoute.Achievements)

@Composable
fun AnimatedContentScope.FriendsRoute() = Route(AppRoute.Friends)

@Composable
fun AnimatedContentScope.NewsRoute() = Route(AppRoute.News)

@Composable
fun AnimatedContentScope.PackageInstallerRoute() = Route(AppRoute.PackageInstaller)

@Composable
fun AnimatedContentScope.BiosManagerRoute() = Route(AppRoute.BiosManager)

@Composable
fun AnimatedContentScope.ModLibraryRoute() = Route(AppRoute.ModLibrary)

@Composable
fun AnimatedContentScope.ControllerManagerRoute() = Route(AppRoute.ControllerManager)

@Composable
fun AnimatedContentScope.TextureManagerRoute() = Route(AppRoute.TextureManager)

/**
 * A null game passes through to SaveManager unchanged.
 */
@Composable
fun AnimatedContentScope.SaveManagerRoute(game: GameInfo?) = Route(AppRoute.SaveManager(game))

@Composable
fun AnimatedContentScope.LanguageRoute() = Route(AppRoute.Language)

@Composable
fun AnimatedContentScope.AboutRoute() = Route(AppRoute.About)

@Composable
fun AnimatedContentScope.TrophiesRoute() = Route(AppRoute.Trophies)

@Composable
fun AnimatedContentScope.UnderclockingRoute() = Route(AppRoute.Underclocking)

@Composable
fun AnimatedContentScope.CoreSettingsRoute() = Route(AppRoute.CoreSettings)
