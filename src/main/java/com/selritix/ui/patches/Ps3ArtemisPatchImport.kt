/*
 * Downloads the ARTeMiS pack on the IO dispatcher, clears the busy flag, and turns the repository
 * result into the status message. Only on success does it also refresh the patch list for the
 * serial through reloadPatches.
 */
package com.selritix.ui.patches

import android.content.Context
import androidx.compose.runtime.MutableState
import com.selritix.Ps3PatchRepo
import com.selritix.i18n.I18n
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Download the ARTeMiS pack via [Ps3PatchRepo.downloadArtemis] and report the
 *  result like [importPatches]. */
internal suspend fun importArtemisPatches(
    context: Context, busy: MutableState<Boolean>, scope: CoroutineScope,
    serial: String, patches: MutableState<List<Ps3PatchRepo.Patch>>,
    message: MutableState<String>,
) {
    val r = withContext(Dispatchers.IO) { Ps3PatchRepo.downloadArtemis(context) }
    // Cleared for every outcome, once the IO call has returned.
    busy.value = false
    message.value = when (r) {
        is Ps3PatchRepo.Result.Ok -> {
            // On success the list reload is started before the message is built. A rebuilt pack
            // adds one more line, so count 12 with rebuilt true gives "12 <imported>" followed by
            // a line holding the rebuilt text.
            reloadPatches(scope, serial, patches)
            "${r.count} ${I18n.get("patches.ps3.imported")}" +
                (if (r.rebuilt) "\n${I18n.get("patches.ps3.rebuilt")}" else "")
        }
        Ps3PatchRepo.Result.Network -> I18n.get("patches.ps3.downloadFailed")
        is Ps3PatchRepo.Result.Server -> "${I18n.get("patches.ps3.serverError")} (${r.code})"
        Ps3PatchRepo.Result.Parse -> I18n.get("patches.ps3.parseFailed")
        Ps3PatchRepo.Result.Checksum -> I18n.get("patches.ps3.checksumFailed")
    }
}
