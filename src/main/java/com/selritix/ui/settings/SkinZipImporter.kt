/*
 * Imports a controller skin from a .zip Uri on the IO dispatcher, then passes the result and the
 * UI state holders to onSkinImported.
 */
package com.selritix.ui.settings

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.selritix.ControllerSkinStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importSkinFromZip(
    ctx: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    editSerial: String,
    refresh: MutableIntState,
    status: MutableState<String>,
) {
    val imported = withContext(Dispatchers.IO) { ControllerSkinStore.importFromZip(ctx, uri) }
    // This uses the same handler as the folder import; only the source label argument differs.
    onSkinImported(busy, ctx, editSerial, refresh, status, imported, ".zip")
}
