package com.selritix

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.selritix.runtime.MainActivityRuntime
import java.io.File

/**
 * The menu sounds: one short R.raw.sfx_* clip per event, or the user's own clip for every event,
 * at the volume the App tab sets.
 */
object MenuSfx {
    /** Prefs key of the volume, 0..1. */
    const val VOLUME = "app.menuSfx.volume"

    enum class Event(val res: Int) {
        BACK(R.raw.sfx_back),
        CLICK(R.raw.sfx_click),
        CURSOR(R.raw.sfx_cursor),
        MENU(R.raw.sfx_menu),
        NAV_A(R.raw.sfx_nav_a),
        NAV_B(R.raw.sfx_nav_b),
        POPUP_CLOSE(R.raw.sfx_popup_close),
        POPUP_OPEN(R.raw.sfx_popup_open),
        RESET(R.raw.sfx_reset),
        SLEEP(R.raw.sfx_sleep),
        SUBMENU(R.raw.sfx_submenu),
        TOGGLE_OFF(R.raw.sfx_toggle_off),
        TOGGLE_ON(R.raw.sfx_toggle_on),
        WAKE(R.raw.sfx_wake),
    }

    private var pool: SoundPool? = null
    private val loaded = HashMap<Event, Int>()

    /** Loads every clip once; before this, [play] is silent. */
    fun init(context: Context) {
        if (pool != null) return
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val p = SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build()
        val custom = customFile(context).takeIf { it.isFile }?.let { p.load(it.path, 1) }
        Event.entries.forEach { loaded[it] = custom ?: p.load(context.applicationContext, it.res, 1) }
        pool = p
    }

    fun customFile(context: Context) = File(context.filesDir, "menu_sfx")

    /** Loads the clips again, after the user's clip was chosen or removed. */
    fun reload(context: Context) {
        pool?.release()
        pool = null
        loaded.clear()
        init(context)
    }

    fun play(event: Event) {
        val id = loaded[event] ?: return
        val volume = MainActivityRuntime.prefs.getFloat(VOLUME, 1f)
        pool?.play(id, volume, volume, 1, 0, 1f)
    }
}
