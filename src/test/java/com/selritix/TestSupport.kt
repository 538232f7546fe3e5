package com.selritix

import com.selritix.navigation.AppRoute
import com.selritix.navigation.UiNavigator
import com.selritix.runtime.MainActivityRuntime

/** The app keeps its state in objects, which outlive one test in Robolectric's class loader. */
fun resetAppState() {
    MainActivityRuntime.eState.value = EmuState.STOPPED
    MainActivityRuntime.surface.value = null
    UiNavigator.route.value = AppRoute.Home
    UiNavigator.drawerOpen.value = false
}
