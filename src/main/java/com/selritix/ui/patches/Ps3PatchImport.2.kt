package com.selritix.ui.patches

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.selritix.Ps3PatchRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importPs3Patch(
    context: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    scope: CoroutineScope,
    serial: String,
    patches: MutableState<List<Ps3PatchRepo.Patch>>,
    message: MutableState<String>,
) {
    // The file is read on the IO dispatcher so the caller's thread is not blocked.
    val result = withContext(Dispatchers.IO) { readPatchFile(context, uri) }
    // Busy is cleared before the outcome is checked, so it resets on success and failure alike.
    busy.value = false
    val text = when {
        result is Ps3PatchRepo.Result.Ok -> {
            reloadPatches(scope, serial, patches)
            "${result.count} ${str2("patches.ps3.imported")}"
        }
        // A parse failure gets its own message. Any other failure falls through to the generic
        // one.
        result == Ps3PatchRepo.Result.Parse -> str2("patches.ps3.parseFailed")
        else -> str2("patches.ps3.importFailed")
    }
    message.value = text
}
