/*
 * Repeats the catalog fetch on the IO dispatcher, replacing the held list and clearing the busy
 * flag whether or not anything came back.
 */
package com.selritix.ui.settings

import androidx.compose.runtime.MutableState
import com.selritix.OverlayRepo
import com.selritix.i18n.I18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reloadOverlayCatalog(
    catalog: MutableState<List<OverlayRepo.CatalogEntry>>,
    catalogBusy: MutableState<Boolean>,
    status: MutableState<String>,
) {
    val entries = withContext(Dispatchers.IO) { OverlayRepo.fetchCatalog() }
    catalog.value = entries
    catalogBusy.value = false
    // An empty list counts as failure; any earlier status stays otherwise.
    if (entries.isEmpty()) status.value = I18n.get("renderer.overlayArt.browseFailed")
}
