package com.selritix

import com.selritix.config.ConfigStore
import com.torbevo.NativeApp

/** The controller type ("pad.deviceClass") that the core emulates for a game. */
object PadDeviceClass {
    /** Hands the type set for the game stored under [settingsKey] (or globally) to the core. */
    fun forGame(settingsKey: String?) = NativeApp.setPadDeviceClass(ConfigStore.resolveForGame(settingsKey).padDeviceClass)
}
