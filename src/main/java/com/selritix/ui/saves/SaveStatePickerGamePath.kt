package com.selritix.ui.saves

import com.torbevo.NativeApp

/** The game path stored for `slot`, or null if it can't be read. */
internal suspend fun slotGamePath(slot: Int): String? =
    runCatching { NativeApp.getGamePathSlot(slot) }.getOrNull()
