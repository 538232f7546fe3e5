package com.selritix.input

import android.app.Activity
import android.view.inputmethod.InputMethodManager

/** The system keyboard that a game's text input opens over the game surface. */
object SoftKeyboard {
    /** Hides the keyboard, so that it doesn't stay up over the library after the game. */
    fun release(activity: Activity) {
        activity.getSystemService(InputMethodManager::class.java)
            ?.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
