package com.selritix

import android.content.Context

/** The pause menu's music (R.raw.pause_music, or the user's file), which plays while the emulation menu is up. */
object PauseMusic {
    const val VOLUME = "app.pauseMusic.volume"

    private val loop = MusicLoop(R.raw.pause_music, "pause_music", VOLUME)

    fun customFile(context: Context) = loop.customFile(context)

    fun reload(context: Context) = loop.reload(context)

    fun isPlaying(): Boolean = loop.isPlaying

    fun start(context: Context) = loop.start(context)

    fun stop() = loop.stop()
}
