package com.selritix.ui.saves

import com.torbevo.NativeApp

private suspend fun autosaveGamePath(): String? {
    // Any Throwable from the native call, including errors, becomes null.
    return try {
        NativeApp.getAutosaveGamePath()
    } catch (_: Throwable) {
        null
    }
}
