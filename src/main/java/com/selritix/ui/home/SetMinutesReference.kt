/*
 * Wraps the screensaver's setMinutes as an (Int) -> Unit function object.
 */
package com.selritix.ui.home

class SetMinutesReference(
    private val screensaver: LibraryScreensaver,
) : (Int) -> Unit {
    override fun invoke(minutes: Int) {
        screensaver.setMinutes(minutes)
    }
}
