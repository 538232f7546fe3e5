package com.selritix.runtime

import android.view.KeyEvent
import com.torbevo.NativeApp
import kotlinx.coroutines.delay

/**
 * Waits for the VM to come up, then holds Triangle and Cross until a valid game CRC
 * has been seen for long enough or the hold limit is reached.
 */
internal suspend fun autoProgressiveScanHold() {
    val maxHoldMs = 30_000L
    val pollMs = 200L
    val afterCrcMs = 8_000L
    val vmWaitMs = 15_000L
    var holding = false
    try {
        var waited = 0L
        while (!NativeApp.hasActiveVM() && waited < vmWaitMs) { delay(100); waited += 100 }
        // If the VM is not up after 15 s, return without pressing anything; holding stays false,
        // so the finally block releases nothing.
        if (!NativeApp.hasActiveVM()) return

        holding = true
        var heldAfterCrc = -1L
        var total = 0L
        while (total < maxHoldMs && NativeApp.hasActiveVM()) {
            NativeApp.setPadButton(KeyEvent.KEYCODE_BUTTON_Y, 0, true)
            NativeApp.setPadButton(KeyEvent.KEYCODE_BUTTON_A, 0, true)
            delay(pollMs)
            total += pollMs

            val crc = runCatching { NativeApp.getGameCRC() }.getOrNull()
            if (crc != null && crc.length == 8 && crc != "00000000") {
                // The first valid CRC poll starts the count at 0, so the break comes 40 polls (8
                // s) later. A CRC that later goes invalid does not reset the count.
                if (heldAfterCrc < 0) heldAfterCrc = 0 else heldAfterCrc += pollMs
                if (heldAfterCrc >= afterCrcMs) break
            }
        }
    } finally {
        // Release only if the VM is still active.
        if (holding && NativeApp.hasActiveVM()) {
            NativeApp.setPadButton(KeyEvent.KEYCODE_BUTTON_Y, 0, false)
            NativeApp.setPadButton(KeyEvent.KEYCODE_BUTTON_A, 0, false)
        }
    }
}
