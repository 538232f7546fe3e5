/*
 * Deletes an installed pack on the IO dispatcher, then calls refreshInstalled with the shared
 * Compose list and scanned flag.
 */
package com.selritix.ui.common

import com.selritix.ShaderRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 刪除並刷新清單
internal suspend fun deleteAndRefresh(
    pack: ShaderRepo.InstalledPack,
    scope: CoroutineScope,
    installed: androidx.compose.runtime.snapshots.SnapshotStateList<ShaderRepo.InstalledPack>,
    context: android.content.Context,
    scanned: androidx.compose.runtime.MutableState<Boolean>
) {
    // The refresh waits until deletion returns, so it never runs alongside the delete.
    withContext(Dispatchers.IO) { deletePack(pack) }
    refreshInstalled(scope, installed, context, scanned)
}
