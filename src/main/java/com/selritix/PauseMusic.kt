package com.selritix

import android.content.Context

/** The pause menu's music (R.raw.pause_music), which plays while the emulation menu is up. */
object PauseMusic {
    private val loop = MusicLoop(R.raw.pause_music)

    fun isPlaying(): Boolean = loop.isPlaying

    fun start(context: Context) = loop.start(context)

    fun stop() = loop.stop()
}
