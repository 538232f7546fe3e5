/*
 * Asks the native side for the autosave game path and returns null if the call throws.
 */
package com.selritix.ui.saves

import com.torbevo.NativeApp

internal suspend fun autosaveGamePath(): String? {
    return try {
        NativeApp.getAutosaveGamePath()
    } catch (_: Throwable) {
        null
    }
}
