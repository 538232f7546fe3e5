package com.selritix.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.selritix.MenuSfx

/**
 * Minimal navigation state holder for the SELRITIX frontend.
 */
object UiNavigator {

    /** Current destination. */
    val route: MutableState<AppRoute> = mutableStateOf(AppRoute.Home)

    /** True when the slide-in drawer is open on top of the current route. */
    val drawerOpen: MutableState<Boolean> = mutableStateOf(false)

    fun navigate(destination: AppRoute) {
        // Only fire the submenu cue when the route actually changes and
        // isn't Home — re-tapping the current page shouldn't replay it.
        val changing = route.value != destination
        // changing must be read before this write, because afterwards route always equals
        // destination.
        route.value = destination
        // The drawer closes even when the route is unchanged.
        drawerOpen.value = false
        if (changing && destination != AppRoute.Home) {
            MenuSfx.play(MenuSfx.Event.SUBMENU)
        }
    }

    fun home() = navigate(AppRoute.Home)

    /** Returns true if the back press was consumed by an in-app route. */
    fun back(): Boolean {
        // An open drawer is closed first and the route stays.
        if (drawerOpen.value) { drawerOpen.value = false; return true }
        when (val r = route.value) {
            // On Home, back opens the drawer instead of passing the press on.
            AppRoute.Home -> drawerOpen.value = true
            AppRoute.Language, AppRoute.About ->
                route.value = AppRoute.Settings(SettingsCategory.General)
            is AppRoute.Settings -> route.value = r.returnTo ?: AppRoute.Home
            else -> route.value = AppRoute.Home
        }
        // Every branch consumes the press, so false is never returned.
        return true
    }
}
