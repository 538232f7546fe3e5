/*
 * Starts a download for each queued update in queue order. Each start waits on two semaphores and
 * on free cache space, then runs the transfer in a child coroutine. The call returns only after
 * every launched download finishes.
 */
package com.selritix.ui.packages

import android.content.Context
import androidx.compose.runtime.MutableState
import com.selritix.updates.Ps3UpdateService
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

internal suspend fun downloadUpdates(
    queue: List<Ps3UpdateService.Ps3Update>,
    ahead: Semaphore,
    context: Context,
    onWire: Semaphore,
    wire: ConcurrentHashMap<Int, Float>,
    fetching: MutableState<Pair<String, Float>?>,
    results: List<CompletableDeferred<Result<File>>>,
) = coroutineScope {
    queue.forEachIndexed { slot, u ->
        ahead.acquire()
        // The cache must hold this headroom on top of the update size, so a 1 GiB update waits
        // until 1.5 GiB is usable.
        val cacheFloor = 512L * 1024 * 1024
        // Wait for cache space unless few downloads are still ahead of installation
        while (ahead.availablePermits < 3 &&
            context.cacheDir.usableSpace < u.sizeBytes + cacheFloor) {
            delay(1000)
        }
        onWire.acquire()
        // Zero progress is recorded for the slot before showWire runs, so the new download is
        // included.
        wire[slot] = 0f
        showWire(wire, queue, fetching)
        launch {
            downloadOne(results, slot, u, wire, onWire, context, queue, fetching)
        }
    }
}
