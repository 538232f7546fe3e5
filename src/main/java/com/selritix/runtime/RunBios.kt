/*
 * Marks state RUNNING, resets pad routing, claims orientation and applies renderer prefs before
 * handing the stored game file path to runVMThread. Whether that call returns or throws, state
 * becomes STOPPED and the run-loop and stop flags are cleared.
 */
package com.selritix.runtime

import com.selritix.EmuState
import com.selritix.input.PadRouter
import com.torbevo.NativeApp

internal suspend fun runBios() {
    var restart = true
    try {
        MainActivityRuntime.eState.value = EmuState.RUNNING
        println("@@ANDROID_START_VM@@ kind=bios path=<empty>")
        PadRouter.reset()
        MainActivityRuntime.emulationOwnsOrientation = true
        MainActivityRuntime.applyRendererPrefs()
        NativeApp.runVMThread(MainActivityRuntime.m_szGamefile)
    } finally {
        MainActivityRuntime.eState.value = EmuState.STOPPED
        // The restart request is read and cleared in the same locked block as the flag reset.
        synchronized(MainActivityRuntime.vmLifecycleLock) {
            MainActivityRuntime.vmRunLoopActive = false
            MainActivityRuntime.vmStopInProgress = false
            restart = MainActivityRuntime.vmRestartAfterStop
            MainActivityRuntime.vmRestartAfterStop = false
        }
        // A pending restart goes through vmStopControl to start again; otherwise the app returns
        // to the library.
        if (restart) MainActivityRuntime.vmStopControl.execute { MainActivityRuntime.start() } else MainActivityRuntime.onReturnedToLibrary()
    }
}
