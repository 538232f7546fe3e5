/*
 * Fetches the overlay catalog on the IO dispatcher, publishes it to the caller's state and clears
 * the busy flag.
 */
package com.selritix.ui.settings

import androidx.compose.runtime.MutableState
import com.selritix.OverlayRepo
import com.selritix.i18n.I18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadOverlayCatalog(
    catalog: MutableState<List<OverlayRepo.CatalogEntry>>,
    catalogBusy: MutableState<Boolean>,
    status: MutableState<String>
) {
    val entries = withContext(Dispatchers.IO) { OverlayRepo.fetchCatalog() }
    catalog.value = entries
    catalogBusy.value = false
    // An empty result is reported as a browse failure; otherwise the status is left unchanged.
    if (entries.isEmpty()) {
        status.value = I18n.get("renderer.overlayArt.browseFailed")
    }
}
