/*
 * Reacts only to input device removal by making PadRouter forget that device ID; additions and
 * changes are ignored.
 */
package com.selritix.runtime

import android.hardware.input.InputManager

import com.selritix.input.PadRouter

internal class MainActivityRuntimeInputDeviceListener : InputManager.InputDeviceListener {
    override fun onInputDeviceAdded(deviceId: Int) = Unit
    override fun onInputDeviceRemoved(deviceId: Int) = PadRouter.forgetDevice(deviceId)
    override fun onInputDeviceChanged(deviceId: Int) = Unit
}
