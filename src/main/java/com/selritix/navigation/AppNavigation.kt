/*
 * Shows the screen for the current route held in UiNavigator and animates between screens when
 * that route changes. A navigation drawer is drawn on top of it. Back presses, drawer dismissal
 * and drawer selections all go back to UiNavigator, so this composable only displays that state
 * and reports actions to it.
 */
package com.selritix.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun AppNavigation() {
    val route = UiNavigator.route.value
    val drawerOpen = UiNavigator.drawerOpen.value
    // Back handling is always on, so a system back press never reaches the activity's default
    // behaviour, and UiNavigator.back() decides what happens.
    BackHandler(enabled = true) { UiNavigator.back() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // Each new screen fades in from alpha 0 and scales up from 0.96. This runs for 260 ms
        // after a 70 ms delay, so it plays from 70 to 330 ms. Any exit animation runs from 0 to
        // 110 ms, which leaves about 40 ms where the old and new screens overlap.
        AnimatedContent(
            targetState = route,
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            transitionSpec = {
                (
                    fadeIn(
                        animationSpec = tween(durationMillis = 260, delayMillis = 70, easing = EaseOut),
                        initialAlpha = 0f,
                    ) +
                        scaleIn(
                            animationSpec = tween(durationMillis = 260, delayMillis = 70, easing = EaseOut),
                            initialScale = 0.96f,
                        )
                ).togetherWith(
                    // The old screen only animates out when going home or returning to Settings from Language/About.
                    if (targetState is AppRoute.Home ||
                        (initialState is AppRoute.Language || initialState is AppRoute.About) && targetState is AppRoute.Settings
                    ) {
                        // The scaleOut target of 1f leaves the size unchanged, so the only visible
                        // exit effect is the 110 ms fade.
                        fadeOut(
                            animationSpec = tween(durationMillis = 110, delayMillis = 0, easing = EaseIn),
                            targetAlpha = 0f,
                        ) +
                            scaleOut(
                                animationSpec = tween(durationMillis = 110, delayMillis = 0, easing = EaseIn),
                                targetScale = 1f,
                            )
                    } else {
                        // For all other changes, such as Home to Friends, the old screen gets no
                        // exit animation.
                        ExitTransition.None
                    },
                ).using(SizeTransform(clip = false))
            },
            label = "app-route",
        ) { selectedRoute ->
            when (selectedRoute) {
                // The when must cover every AppRoute case, so a new route will not compile until
                // it has a branch here.
                AppRoute.Home -> HomeRoute()
                is AppRoute.Settings -> SettingsRoute(selectedRoute.category, selectedRoute.returnTo, selectedRoute.game)
                AppRoute.Achievements -> AchievementsRoute()
                AppRoute.Friends -> FriendsRoute()
                AppRoute.News -> NewsRoute()
                AppRoute.PackageInstaller -> PackageInstallerRoute()
                AppRoute.BiosManager -> BiosManagerRoute()
                AppRoute.ModLibrary -> ModLibraryRoute()
                AppRoute.ControllerManager -> ControllerManagerRoute()
                AppRoute.TextureManager -> TextureManagerRoute()
                is AppRoute.SaveManager -> SaveManagerRoute(selectedRoute.game)
                AppRoute.Language -> LanguageRoute()
                AppRoute.About -> AboutRoute()
                AppRoute.Trophies -> TrophiesRoute()
                AppRoute.Underclocking -> UnderclockingRoute()
                AppRoute.CoreSettings -> CoreSettingsRoute()
            }
        }
        // The drawer is the last child of the Box, so it is drawn above the animated screen.
        // Dismissing it writes drawerOpen directly instead of calling a UiNavigator method.
        NavigationDrawer(
            visible = drawerOpen,
            selectedRoute = route,
            onDismiss = { UiNavigator.drawerOpen.value = false },
            onNavigate = { UiNavigator.navigate(it) },
        )
    }
}
