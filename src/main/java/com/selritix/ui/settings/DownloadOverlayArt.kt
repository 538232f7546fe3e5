/*
 * Downloads one catalog entry's overlay art on the IO dispatcher and reports progress and outcome
 * through the shared status string, bumping a refresh counter once the download call returns.
 */
package com.selritix.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.selritix.OverlayRepo
import com.selritix.i18n.I18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadOverlayArt(
    status: MutableState<String>,
    entry: OverlayRepo.CatalogEntry,
    refresh: MutableState<Int>,
    context: Context
) {
    status.value = String.format(I18n.get("renderer.overlayArt.downloading"), entry.name)
    val imported = withContext(Dispatchers.IO) {
        OverlayRepo.downloadFromCatalog(context, entry)
    }
    // The counter is incremented even when nothing was imported, so readers of it see a change
    // after every attempt.
    refresh.value++
    status.value = if (imported > 0) {
        String.format(I18n.get("renderer.overlayArt.downloaded"), entry.name)
    } else {
        I18n.get("renderer.overlayArt.importFailed")
    }
}
