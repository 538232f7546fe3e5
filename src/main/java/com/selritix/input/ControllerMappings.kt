package com.selritix.input

import com.selritix.runtime.MainActivityRuntime

/** How the player's inputs map to the emulated pad; the pad settings set the sticks' options. */
object ControllerMappings {
    fun stickSwapXY(left: Boolean): Boolean = stickOption(left, "swapXY")
    fun stickInvertX(left: Boolean): Boolean = stickOption(left, "invertX")
    fun stickInvertY(left: Boolean): Boolean = stickOption(left, "invertY")

    private fun stickOption(left: Boolean, name: String) =
        MainActivityRuntime.prefs.getBoolean("pad.${if (left) "leftStick" else "rightStick"}.$name", false)
}
