/*
 * Installs a remote skin on the IO dispatcher, then updates Compose state. On success it makes the
 * skin active for editSerial, bumps the refresh counter and shows a success status; otherwise it
 * shows a failure status.
 */
package com.selritix.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.selritix.ControllerSkinStore
import com.selritix.SkinRepo
import com.selritix.i18n.I18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun installSkin(
    installing: MutableState<String?>,
    ctx: Context,
    editSerial: String,
    refresh: MutableIntState,
    status: MutableState<String>,
    skin: SkinRepo.RemoteSkin,
) {
    val result = withContext(Dispatchers.IO) { SkinRepo.install(ctx, skin) }
    // Cleared on both outcomes, so the in-progress marker never stays set after a failed install.
    installing.value = null
    if (result != null) {
        ControllerSkinStore.setActive(ctx, result, editSerial)
        refresh.intValue++
        status.value = I18n.get("skins.status.importedAndSelected")
    } else {
        status.value = I18n.get("skins.browse.installFailed")
    }
}
