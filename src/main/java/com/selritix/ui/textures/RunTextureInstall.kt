package com.selritix.ui.textures

import android.content.Context
import androidx.compose.runtime.MutableState
import com.selritix.TextureCatalog
import com.selritix.i18n.I18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the pack installation on the IO dispatcher, then clears the busy state and
 * progress text, reports the outcome in the status and calls [onInstalled] on success.
 */
internal suspend fun runTextureInstall(onInstalled: () -> Unit, context: Context, pack: TextureCatalog.Pack, targetSerial: String, progressFraction: MutableState<Float>, progressText: MutableState<String>, cancelRequested: MutableState<Boolean>, busyPackId: MutableState<String?>, status: MutableState<String>) {
    // Installation runs on the IO dispatcher; the updates below run back in the caller's context.
    val outcome = withContext(Dispatchers.IO) { installTexturePack(context, pack, targetSerial, progressFraction, progressText, cancelRequested) }
    busyPackId.value = null
    progressText.value = ""
    // A failed outcome with no error message is reported as cancelled.
    status.value = if (outcome.ok) I18n.get("textures.online.done") else outcome.error ?: I18n.get("textures.online.cancelled")
    if (outcome.ok) { onInstalled() }
}
