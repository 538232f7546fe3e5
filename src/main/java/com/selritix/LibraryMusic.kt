package com.selritix

import android.content.Context

/** The library's music (R.raw.library_music, or the user's file), which plays while no game runs. */
object LibraryMusic {
    const val VOLUME = "app.libraryMusic.volume"

    private val loop = MusicLoop(R.raw.library_music, "library_music", VOLUME)

    val isPlaying: Boolean get() = loop.isPlaying

    fun customFile(context: Context) = loop.customFile(context)

    fun reload(context: Context) = loop.reload(context)

    fun start(context: Context) = loop.start(context)

    fun stop(context: Context) = loop.stop()
}
