package com.torbevo

import android.content.Context
import android.os.Build
import android.os.PerformanceHintManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import net.rpcsx.RPCSX

// ADPF (Android Dynamic Performance Framework) feedback for the renderer.
//
// A coroutine polls the frame period, frame work time and RSX thread id via
// RPCSX.instance and feeds a PerformanceHintManager session for the RSX thread.
// Best-effort: a no-op below Android 12 or when no hint manager is available.

object AdpfHinter {
    private const val TICK_MS = 250L

    private var job: Job? = null
    private var session: PerformanceHintManager.Session? = null
    private var sessionTid: Int = 0

    fun setEnabled(context: Context, enabled: Boolean) {
        // Disabling, or running below API 31, tears down any running loop and session.
        if (!enabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            stop()
            return
        }
        // Already running, so a repeated enable never starts a second loop.
        if (job != null) return
        val manager = try {
            context.getSystemService(PerformanceHintManager::class.java)
        } catch (e: Throwable) {
            null
        } ?: return
        job = CoroutineScope(Dispatchers.Default).launch {
            while (isActive) {
                try {
                    // Under the lock that stop() takes, so no tick opens a session after it.
                    synchronized(this@AdpfHinter) { if (isActive) tick(manager) }
                } catch (e: Throwable) {
                    // Errors while hinting are ignored.
                }
                // Kept outside the try so cancellation from stop() ends the loop.
                delay(TICK_MS)
            }
        }
    }

    @Synchronized
    fun stop() {
        job?.cancel()
        job = null
        try {
            session?.close()
        } catch (e: Throwable) {
        }
        session = null
        sessionTid = 0
    }

    private fun tick(manager: PerformanceHintManager) {
        val rpcsx = RPCSX.instance
        val periodNs = rpcsx.framePeriodNs
        val workNs = rpcsx.frameWorkNs
        val tid = rpcsx.rsxThreadTid
        // Nothing is reported until all three values are positive or nonzero.
        if (periodNs <= 0L || workNs <= 0L || tid == 0) return

        // (Re)bind the session if the RSX thread appeared or changed.
        if (session == null || sessionTid != tid) {
            try {
                session?.close()
            } catch (e: Throwable) {
            }
            session = try {
                manager.createHintSession(intArrayOf(tid), periodNs)
            } catch (e: Throwable) {
                null
            }
            // A failed creation leaves session null, so the next tick, 250 ms later, retries.
            sessionTid = tid
            if (session == null) return
        }
        try {
            // Re-sent every tick so the target follows frame-period changes.
            session?.updateTargetWorkDuration(periodNs)
            session?.reportActualWorkDuration(workNs)
        } catch (e: Throwable) {
        }
    }
}
