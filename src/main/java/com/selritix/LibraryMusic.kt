package com.selritix

import android.content.Context

/** The library's music (R.raw.library_music), which plays while no game runs. */
object LibraryMusic {
    private val loop = MusicLoop(R.raw.library_music)

    val isPlaying: Boolean get() = loop.isPlaying

    fun start(context: Context) = loop.start(context)

    fun stop(context: Context) = loop.stop()
}
