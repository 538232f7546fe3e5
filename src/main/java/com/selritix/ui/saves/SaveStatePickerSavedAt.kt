package com.selritix.ui.saves

import com.torbevo.NativeApp

/** The saved-at time for `slot`, or 0 if it can't be read. */
internal suspend fun slotSavedAt(slot: Int): Long =
    runCatching { NativeApp.getSlotSavedAt(slot) }.getOrDefault(0L)
