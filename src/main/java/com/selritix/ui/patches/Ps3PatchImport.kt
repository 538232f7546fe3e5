/*
 * Two entry points import PS3 patches: importPatches downloads the pack, and importPs3Patch
 * imports a user-picked file through importPatchFile. Each runs the repository call on the IO
 * dispatcher, clears busy and writes a localized status into message. Each reloads the patch list
 * for serial only when the result is Ok.
 */
package com.selritix.ui.patches

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.selritix.Ps3PatchRepo
import com.selritix.i18n.I18n
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Download the patch pack via [Ps3PatchRepo.download]; this maps its
 *  [Ps3PatchRepo.Result] to a user string and refreshes the list on success. */
internal suspend fun importPatches(
    context: Context, busy: MutableState<Boolean>, scope: CoroutineScope,
    serial: String, patches: MutableState<List<Ps3PatchRepo.Patch>>,
    message: MutableState<String>,
) {
    val r = withContext(Dispatchers.IO) { Ps3PatchRepo.download(context) }
    busy.value = false
    message.value = when (r) {
        is Ps3PatchRepo.Result.Ok -> {
            // Unlike the ARTeMiS import, a rebuild here appends both the rebuilt and
            // rebuiltArtemis strings, separated by a space on one extra line.
            reloadPatches(scope, serial, patches)
            "${r.count} ${I18n.get("patches.ps3.imported")}" +
                (if (r.rebuilt) "\n${I18n.get("patches.ps3.rebuilt")} ${I18n.get("patches.ps3.rebuiltArtemis")}" else "")
        }
        Ps3PatchRepo.Result.Network -> I18n.get("patches.ps3.downloadFailed")
        is Ps3PatchRepo.Result.Server -> "${I18n.get("patches.ps3.serverError")} (${r.code})"
        Ps3PatchRepo.Result.Parse -> I18n.get("patches.ps3.parseFailed")
        Ps3PatchRepo.Result.Checksum -> I18n.get("patches.ps3.checksumFailed")
    }
}

internal suspend fun importPs3Patch(
    context: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    scope: CoroutineScope,
    serial: String,
    patches: MutableState<List<Ps3PatchRepo.Patch>>,
    message: MutableState<String>,
) {
    val result = withContext(Dispatchers.IO) { importPatchFile(context, uri) }
    busy.value = false
    // Local import gives only Parse its own message. Every other non-Ok result falls to the
    // generic importFailed text, and no rebuilt line is shown.
    message.value = when {
        result is Ps3PatchRepo.Result.Ok -> {
            reloadPatches(scope, serial, patches)
            "${result.count} ${I18n.get("patches.ps3.imported")}"
        }
        result == Ps3PatchRepo.Result.Parse -> I18n.get("patches.ps3.parseFailed")
        else -> I18n.get("patches.ps3.importFailed")
    }
}
