package com.selritix

import android.content.Context
import android.media.MediaPlayer
import com.selritix.runtime.MainActivityRuntime
import java.io.File

/**
 * One music clip played on a loop: the file the user chose (named [custom] in the app's files), else
 * [res], at the volume stored under [volumeKey]. A clip that can't be played stays silent, and start
 * may be tried again.
 */
internal class MusicLoop(private val res: Int, private val custom: String, private val volumeKey: String) {
    private var player: MediaPlayer? = null

    val isPlaying: Boolean get() = runCatching { player?.isPlaying == true }.getOrDefault(false)

    fun customFile(context: Context) = File(context.filesDir, custom)

    fun start(context: Context) {
        if (isPlaying) return
        stop()
        val file = customFile(context).takeIf { it.isFile }
        val volume = MainActivityRuntime.prefs.getFloat(volumeKey, 1f)
        player = runCatching {
            val p = if (file != null) MediaPlayer().apply { setDataSource(file.path); prepare() }
            else MediaPlayer.create(context.applicationContext, res)
            p?.apply { isLooping = true; setVolume(volume, volume); start() }
        }.getOrNull()
    }

    /** Applies a new clip or volume to a loop that is playing. */
    fun reload(context: Context) {
        if (player == null) return
        stop()
        start(context)
    }

    fun stop() {
        player?.release()
        player = null
    }
}
