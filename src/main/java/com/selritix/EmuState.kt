/*
 * Names five run states; two mark an unsupported emulator or renderer.
 */
package com.selritix

enum class EmuState { STOPPED, RUNNING, PAUSED, EMULATOR_UNSUPPORTED, RENDER_UNSUPPORTED }
