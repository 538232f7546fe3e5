package com.selritix

import android.content.Context
import android.media.MediaPlayer

/** One music clip played on a loop; a clip that can't be played stays silent, and start may be tried again. */
internal class MusicLoop(private val res: Int) {
    private var player: MediaPlayer? = null

    val isPlaying: Boolean get() = runCatching { player?.isPlaying == true }.getOrDefault(false)

    fun start(context: Context) {
        if (isPlaying) return
        stop()
        player = runCatching {
            MediaPlayer.create(context.applicationContext, res)?.apply { isLooping = true; start() }
        }.getOrNull()
    }

    fun stop() {
        player?.release()
        player = null
    }
}
