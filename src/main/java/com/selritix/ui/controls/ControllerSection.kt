/*
 * Names three controller sections; their ordinals follow declaration order, Buttons first.
 */
package com.selritix.ui.controls

enum class ControllerSection {
    Buttons,
    Motion,
    Hotkeys,
}
