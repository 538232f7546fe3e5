/*
 * Imports a controller skin from a user-picked document tree. The storage work runs on the IO
 * dispatcher, then the result and the UI state holders go to onSkinImported.
 */
package com.selritix.ui.settings

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.selritix.ControllerSkinStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importSkinFromFolder(
    ctx: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    editSerial: String,
    refresh: MutableIntState,
    status: MutableState<String>,
) {
    val imported = withContext(Dispatchers.IO) { ControllerSkinStore.importFromTree(ctx, uri) }
    // busy is not changed here; it is passed on with the result, tagged with the "folder" label.
    onSkinImported(busy, ctx, editSerial, refresh, status, imported, "folder")
}
