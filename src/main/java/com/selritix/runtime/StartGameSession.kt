package com.selritix.runtime

import android.widget.Toast
import com.selritix.EmuState
import com.selritix.PadDeviceClass
import com.selritix.config.ConfigStore
import com.selritix.input.PadRouter
import com.selritix.runtime.MainActivityRuntime.Companion.adoptExternalGameIdentity
import com.selritix.runtime.MainActivityRuntime.Companion.applyRendererPrefs
import com.selritix.runtime.MainActivityRuntime.Companion.currentGame
import com.selritix.runtime.MainActivityRuntime.Companion.eState
import com.selritix.runtime.MainActivityRuntime.Companion.emulationOwnsOrientation
import com.selritix.runtime.MainActivityRuntime.Companion.finishToLauncherIfRequested
import com.selritix.runtime.MainActivityRuntime.Companion.instance
import com.selritix.runtime.MainActivityRuntime.Companion.m_szGamefile
import com.selritix.runtime.MainActivityRuntime.Companion.onReturnedToLibrary
import com.selritix.runtime.MainActivityRuntime.Companion.start
import com.selritix.runtime.MainActivityRuntime.Companion.startAutoProgressiveScanHold
import com.selritix.runtime.MainActivityRuntime.Companion.takeBootTarget
import com.selritix.runtime.MainActivityRuntime.Companion.vmLifecycleLock
import com.selritix.runtime.MainActivityRuntime.Companion.vmRestartAfterStop
import com.selritix.runtime.MainActivityRuntime.Companion.vmRunLoopActive
import com.selritix.runtime.MainActivityRuntime.Companion.vmStopControl
import com.selritix.runtime.MainActivityRuntime.Companion.vmStopInProgress
import com.selritix.ui.ScreenPinning
import com.selritix.ui.WindowImpl
import com.torbevo.NativeApp
import com.torbevo.Rpcs3Bridge

internal suspend fun startGameSession() {
    try {
        // Set before adopting the identity, because the adopt runnable returns at once while the
        // state is STOPPED.
        eState.value = EmuState.RUNNING

        // Console marker for the log.
        val diskShort = m_szGamefile.take(240)
        println("@@ANDROID_START_VM@@ kind=game path=$diskShort")

        adoptExternalGameIdentity()

        // Resolve the current game and apply its effective (global + per-game) settings.
        runCatching {
            // Adopt overrides stored under the game's file-stem key for its settings key.
            currentGame.value?.let { ConfigStore.adoptLegacyOverrides(it.settingsKey, it.fileStemKey) }
            // The key is null when no game has been recorded yet.
            val key = currentGame.value?.settingsKey
            val effective = ConfigStore.resolveForGame(key)
            // Log the effective setting and the per-game overrides for this launch.
            android.util.Log.i(
                "TORBEVO-Config",
                "launch $key: Accurate SPU Reservations ${effective.ps3.accurateSpuRsv}, per-game ${key?.let { ConfigStore.loadOverrides(it) }}",
            )
            effective.applyTo()
        }.onFailure { android.util.Log.w("SELRITIX", "launch: failed to apply settings", it) }

        // Select the controller class for this game.
        PadDeviceClass.forGame(currentGame.value?.settingsKey)

        // Reset pad routing and hide the library, overlay and toolbar.
        PadRouter.reset()
        WindowImpl.showLibrary.value = false
        WindowImpl.overlayVisible.value = false
        WindowImpl.toolbarVisible.value = false
        // Take over orientation now that the VM is running.
        emulationOwnsOrientation = true

        // Start screen pinning on the activity.
        instance?.let { act -> ScreenPinning.start(act) }

        applyRendererPrefs()

        // Remember this game's serial.
        runCatching { ConfigStore.rememberSerial(currentGame.value?.settingsKey, NativeApp.getGameSerial()) }

        // Apply the effective (global + per-game) affinity mode on each launch.
        val effective = ConfigStore.resolveForGame(currentGame.value?.settingsKey)
        // Affinity failures are ignored, and the launch goes on.
        runCatching { NativeApp.setAffinityMode(effective.affinityMode) }

        // Hold for auto progressive scan when the setting is on.
        if (effective.autoProgressiveScan) {
            startAutoProgressiveScanHold()
        }

        // Called once per launch. Its result, not the game file, is what the VM boots.
        val bootTarget = takeBootTarget(m_szGamefile)
        if (bootTarget != m_szGamefile) {
            // The boot target differs from the game file, e.g. when booting from a save state.
            println("@@ANDROID_START_VM@@ from state=${bootTarget.take(240)}")
        }
        if (!NativeApp.runVMThread(bootTarget)) {
            // A null boot error is shown as "unknown".
            val boot = Rpcs3Bridge.getLastBootError() ?: "unknown"
            val diskPath = m_szGamefile.take(240)
            // Console marker for the log.
            println("@@ANDROID_BOOT_FAILED@@ reason=$boot path=$diskPath")
            // Recovery hint for known boot errors.
            val hint = when (boot) {
                "DecryptionError" -> ". It needs a .rap licence. Long-press the game and choose Install licence."
                "SavestateVersionUnsupported" -> ". That save state was made by an older version of TORBEVO and can no longer be loaded. Start the game normally and make a new one."
                else -> ""
            }
            // The toast is posted to the UI thread.
            instance?.let { act ->
                act.runOnUiThread {
                    Toast.makeText(act, "Game failed to start: $boot$hint", Toast.LENGTH_LONG).show()
                }
            }
        }
    } finally {
        // Mark the VM stopped, then either restart it if requested or return to the library.
        eState.value = EmuState.STOPPED
        // The run loop and stop flags are cleared, and the restart request is read and reset in
        // one locked step. A restart requested during the run then fires exactly once.
        val shouldRestart = synchronized(vmLifecycleLock) {
            vmRunLoopActive = false
            vmStopInProgress = false
            vmRestartAfterStop.also { vmRestartAfterStop = false }
        }
        if (shouldRestart) {
            // The restart is handed to vmStopControl instead of calling start() from this finally
            // block.
            vmStopControl.execute { start() }
        } else {
            onReturnedToLibrary()
            finishToLauncherIfRequested()
        }
    }
}
