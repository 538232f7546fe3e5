/*
 * Reports whether an autosave exists, treating any thrown exception as false.
 */
package com.selritix.ui.saves

import com.torbevo.NativeApp

internal suspend fun hasAutosaveState(): Boolean = runCatching { NativeApp.hasAutosaveState() }
    .getOrDefault(false)
