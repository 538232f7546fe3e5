package com.selritix.ui.touch

/** Where a control sits: its centre as fractions of the overlay's width and height, and its size. */
internal data class TouchButtonCfg(val id: TouchButtonId, val xFrac: Float, val yFrac: Float, val sizeDp: Int)

/** The layout that every game starts with: d-pad and left stick left, face buttons and right stick right. */
internal val DEFAULT_LAYOUT = listOf(
    TouchButtonCfg(TouchButtonId.DPAD, 0.12f, 0.55f, 130),
    TouchButtonCfg(TouchButtonId.L_STICK, 0.27f, 0.82f, 110),
    TouchButtonCfg(TouchButtonId.R_STICK, 0.73f, 0.82f, 110),
    TouchButtonCfg(TouchButtonId.TRIANGLE, 0.88f, 0.40f, 54),
    TouchButtonCfg(TouchButtonId.SQUARE, 0.81f, 0.55f, 54),
    TouchButtonCfg(TouchButtonId.CIRCLE, 0.95f, 0.55f, 54),
    TouchButtonCfg(TouchButtonId.CROSS, 0.88f, 0.70f, 54),
    TouchButtonCfg(TouchButtonId.L2, 0.06f, 0.08f, 50),
    TouchButtonCfg(TouchButtonId.L1, 0.16f, 0.08f, 50),
    TouchButtonCfg(TouchButtonId.R1, 0.84f, 0.08f, 50),
    TouchButtonCfg(TouchButtonId.R2, 0.94f, 0.08f, 50),
    TouchButtonCfg(TouchButtonId.L3, 0.40f, 0.92f, 40),
    TouchButtonCfg(TouchButtonId.R3, 0.60f, 0.92f, 40),
    TouchButtonCfg(TouchButtonId.SELECT, 0.45f, 0.80f, 40),
    TouchButtonCfg(TouchButtonId.START, 0.55f, 0.80f, 40),
    TouchButtonCfg(TouchButtonId.MACRO1, 0.30f, 0.08f, 40),
    TouchButtonCfg(TouchButtonId.MACRO2, 0.38f, 0.08f, 40),
    TouchButtonCfg(TouchButtonId.MACRO3, 0.62f, 0.08f, 40),
    TouchButtonCfg(TouchButtonId.MACRO4, 0.70f, 0.08f, 40),
    TouchButtonCfg(TouchButtonId.PRESSURE, 0.72f, 0.55f, 40),
    TouchButtonCfg(TouchButtonId.ANALOG_EXTRA, 0.40f, 0.70f, 40),
    TouchButtonCfg(TouchButtonId.FAST_FORWARD, 0.50f, 0.20f, 40),
)
