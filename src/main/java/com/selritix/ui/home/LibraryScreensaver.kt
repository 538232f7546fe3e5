package com.selritix.ui.home

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput

import com.selritix.MenuSfx

import kotlinx.coroutines.delay

/** Blanks the library after [setMinutes] minutes without a touch; 0 minutes turns it off. */
class LibraryScreensaver {
    companion object {
        /** Prefs key of the idle minutes that the library sets; none turns the screensaver off. */
        const val MINUTES = "library.screensaverMinutes"
    }

    private val minutes = mutableIntStateOf(0)
    private val lastTouch = mutableLongStateOf(0L)
    private val active = mutableStateOf(false)

    fun setMinutes(minutes: Int) {
        this.minutes.intValue = minutes.coerceAtLeast(0)
        wake()
    }

    /** A touch: the idle time starts again, and a blank screen comes back; true if it was blank. */
    fun wake(): Boolean {
        val blank = active.value
        if (blank) MenuSfx.play(MenuSfx.Event.WAKE)
        active.value = false
        lastTouch.longValue = SystemClock.uptimeMillis()
        return blank
    }

    /** Counts the idle time and draws the blank screen over what is before it in the same Box. */
    @Composable
    fun Watch() {
        LaunchedEffect(minutes.intValue, lastTouch.longValue) {
            if (minutes.intValue > 0) {
                delay(minutes.intValue * 60_000L)
                active.value = true
                MenuSfx.play(MenuSfx.Event.SLEEP)
            }
        }
        if (active.value) {
            Box(Modifier.fillMaxSize().background(Color.Black).pointerInput(Unit) { detectTapGestures { wake() } })
        }
    }
}
