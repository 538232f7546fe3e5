/*
 * Restores the autosave through native code on the caller's dispatcher, then runs the back
 * callback on the main thread.
 */
package com.selritix.ui.saves

import com.torbevo.NativeApp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadAutosaveOnMain(onBack: () -> Unit) {
    NativeApp.loadAutosaveState()
    withContext(Dispatchers.Main) { invokeOnBack(onBack) }
}
