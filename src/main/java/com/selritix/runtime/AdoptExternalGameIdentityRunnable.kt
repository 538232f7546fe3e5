/*
 * Polls the emulator on a Handler until it reports a usable game serial, then stores a GameInfo
 * for the booted path in currentGame. Each run either reposts itself or finishes. It stops early
 * once a stop is under way, the state is STOPPED or a game is already set. The title comes from
 * the guest, else from the file name.
 */
package com.selritix.runtime

import android.net.Uri
import android.os.Handler
import com.selritix.EmuState
import com.selritix.FilenameParser
import com.selritix.GameInfo
import com.selritix.GamePlatform
import com.selritix.runtime.MainActivityRuntime.Companion.currentGame
import com.selritix.runtime.MainActivityRuntime.Companion.eState
import com.selritix.runtime.MainActivityRuntime.Companion.vmStopInProgress
import com.selritix.storage.ContentUri
import com.torbevo.NativeApp
import com.torbevo.Rpcs3Bridge
import java.io.File
import java.util.Locale
import net.rpcsx.EmulatorState
import net.rpcsx.RPCSX

// Polls until the emulator reports a game serial, then records the running game as the current game.
internal class AdoptExternalGameIdentityRunnable(
    private val handler: Handler,
    private val path: String,
) : Runnable {
    /**
     * Counts misses across reposts and is never reset, so one instance gives up after 240.
     */
    var attempts = 0

    override fun run() {
        if (vmStopInProgress || eState.value == EmuState.STOPPED || currentGame.value != null) {
            return
        }

        // If the state query throws, there is no state, so the else branch yields null and a retry
        // follows.
        val state = runCatching { RPCSX.state }.getOrNull()
        val serial = when (state) {
            // The serial is read only in these states; blank or all-zero values count as absent.
            EmulatorState.Ready,
            EmulatorState.Starting,
            EmulatorState.Running,
            EmulatorState.Paused,
            EmulatorState.Frozen,
            -> runCatching { NativeApp.getGameSerial() }.getOrNull()
                ?.trim()
                ?.uppercase(Locale.ROOT)
                ?.takeIf { it.isNotEmpty() && it != "00000000" }

            else -> null
        }
        if (serial == null) {
            attempts++
            if (attempts < 240) {
                // 240 tries at 250 ms each caps polling at about 60 seconds, then it stops
                // silently.
                handler.postDelayed(this, 250L)
            }
            return
        }

        // An unparseable path abandons adoption without retrying.
        val uri = runCatching { Uri.parse(path) }.getOrNull() ?: return
        val fileName = uri.lastPathSegment
            ?.substringAfterLast('/')
            ?.substringAfterLast(':')
            ?: path.substringAfterLast('/')
        val guestTitle = Rpcs3Bridge.getTitle().trim()
        val title = guestTitle.ifEmpty {
            FilenameParser.parse(fileName).first
        }
        // A failed boot-path lookup counts as not a directory.
        val isDirectoryBoot = runCatching { File(ContentUri.bootPathFor(path)).isDirectory }.getOrDefault(false)

        currentGame.value = GameInfo(
            uri = uri,
            title = title,
            serial = serial,
            platform = GamePlatform.PS3,
            containerFormat = if (isDirectoryBoot) {
                "FOLDER"
            } else {
                // For example, "game.iso" gives "ISO".
                fileName.substringAfterLast('.', "").uppercase(Locale.ROOT)
            },
        )
    }
}
