/*
 * When recovery is flagged, shows a long toast asking the user to re-select the saved game folder,
 * then clears the flag so it shows once.
 */
package com.selritix.runtime

import android.widget.Toast

internal fun showRecoveryToast(runtime: MainActivityRuntime) {
    if (MainActivityRuntime.setupRecoveryNeeded.value) {
        Toast.makeText(
            runtime.applicationContext,
            "Couldn't open your saved game folder. This can happen after reinstalling or restoring a backup. Please re-select it.",
            Toast.LENGTH_LONG
        ).show()
        MainActivityRuntime.setupRecoveryNeeded.value = false
    }
}
