package com.selritix.ui.patches

import androidx.compose.runtime.MutableState
import com.selritix.Ps3PatchRepo
import com.selritix.i18n.I18n
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Enable or disable one patch via [Ps3PatchRepo.setEnabled]; refresh the list
 *  on success, otherwise show an error message. */
internal suspend fun togglePatch(
    patch: Ps3PatchRepo.Patch, serial: String, on: Boolean,
    scope: CoroutineScope,
    patches: MutableState<List<Ps3PatchRepo.Patch>>, message: MutableState<String>,
) {
    // Runs on IO; a false result shows the toggle-failed message.
    val changed = withContext(Dispatchers.IO) { Ps3PatchRepo.setEnabled(patch, serial, on) }
    // On failure the list is left as is and only the message changes.
    if (changed) reloadPatches(scope, serial, patches) else message.value = I18n.get("patches.ps3.toggleFailed")
}
