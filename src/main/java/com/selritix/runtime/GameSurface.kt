package com.selritix.runtime

import android.content.Context
import android.view.TextureView

/**
 * The view the emulator core draws a running game into. The screen stays on while a game is
 * active on it.
 */
class GameSurface(context: Context) : TextureView(context) {
    fun setGameActive(active: Boolean) {
        keepScreenOn = active
    }
}
