package com.selritix

import android.content.Context
import android.media.MediaPlayer
import com.selritix.runtime.MainActivityRuntime
import java.io.File

/** The sound of a trophy unlock: a file the user chose, copied into the app; silent without one. */
object TrophySound {
    /** Prefs key of the volume, 0..1. */
    const val VOLUME = "app.trophySound.volume"

    fun file(context: Context) = File(context.filesDir, "trophy_sound")

    fun play(context: Context) {
        val sound = file(context).takeIf { it.isFile } ?: return
        val volume = MainActivityRuntime.prefs.getFloat(VOLUME, 1f)
        runCatching {
            MediaPlayer().apply {
                setDataSource(sound.path)
                setVolume(volume, volume)
                setOnCompletionListener { it.release() }
                prepare()
                start()
            }
        }
    }
}
