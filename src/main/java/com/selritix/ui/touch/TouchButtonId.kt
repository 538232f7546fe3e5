package com.selritix.ui.touch

import android.view.KeyEvent

/**
 * The on-screen controls. A [Kind.BUTTON] sends [keycode] to the core's pad (Android's gamepad key
 * codes, which the pad takes); [label] shows where the skin has no picture for it.
 */
enum class TouchButtonId(val kind: Kind, val keycode: Int, val label: String) {
    CROSS(Kind.BUTTON, KeyEvent.KEYCODE_BUTTON_A, "✕"),
    CIRCLE(Kind.BUTTON, KeyEvent.KEYCODE_BUTTON_B, "○"),
    SQUARE(Kind.BUTTON, KeyEvent.KEYCODE_BUTTON_X, "□"),
    TRIANGLE(Kind.BUTTON, KeyEvent.KEYCODE_BUTTON_Y, "△"),
    L1(Kind.BUTTON, KeyEvent.KEYCODE_BUTTON_L1, "L1"),
    L2(Kind.BUTTON, KeyEvent.KEYCODE_BUTTON_L2, "L2"),
    L3(Kind.BUTTON, KeyEvent.KEYCODE_BUTTON_THUMBL, "L3"),
    R1(Kind.BUTTON, KeyEvent.KEYCODE_BUTTON_R1, "R1"),
    R2(Kind.BUTTON, KeyEvent.KEYCODE_BUTTON_R2, "R2"),
    R3(Kind.BUTTON, KeyEvent.KEYCODE_BUTTON_THUMBR, "R3"),
    START(Kind.BUTTON, KeyEvent.KEYCODE_BUTTON_START, "START"),
    SELECT(Kind.BUTTON, KeyEvent.KEYCODE_BUTTON_SELECT, "SELECT"),
    DPAD(Kind.DPAD, 0, "+"),
    L_STICK(Kind.STICK, 0, "L"),
    R_STICK(Kind.STICK, 0, "R"),
    MACRO1(Kind.MACRO, 0, "M1"),
    MACRO2(Kind.MACRO, 0, "M2"),
    MACRO3(Kind.MACRO, 0, "M3"),
    MACRO4(Kind.MACRO, 0, "M4"),
    PRESSURE(Kind.PRESSURE, 0, "P"),
    ANALOG_EXTRA(Kind.ANALOG_EXTRA, 0, "A+"),
    FAST_FORWARD(Kind.FAST_FORWARD, 0, "»");

    /** How a control takes touches: its own handler each, except buttons, macros and pressure, which glide. */
    enum class Kind { BUTTON, DPAD, STICK, MACRO, PRESSURE, ANALOG_EXTRA, FAST_FORWARD }
}
