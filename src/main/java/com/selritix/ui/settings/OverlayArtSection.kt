/*
 * Shows overlay art packs from OverlayRepo's catalogue, each as a button that downloads it,
 * followed by the names of the art already installed. The catalogue list, its busy flag and the
 * status text are shared with the load, reload and download helpers. The refresh counter is handed
 * to the download and keys the installed list, so that list is read again when the counter
 * changes.
 */
package com.selritix.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.selritix.OverlayRepo
import com.selritix.i18n.str
import kotlinx.coroutines.launch

/** Overlay art: the remote catalogue's packs to download, and the art kept so far. */
@Composable
fun OverlayArtSection() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val catalog = remember { mutableStateOf(emptyList<OverlayRepo.CatalogEntry>()) }
    // Starts true, so the progress bar shows and reload stays disabled until the first catalogue
    // load ends.
    val catalogBusy = remember { mutableStateOf(true) }
    val status = remember { mutableStateOf("") }
    val refresh = remember { mutableStateOf(0) }
    LaunchedEffect(Unit) { loadOverlayCatalog(catalog, catalogBusy, status) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(status.value, Modifier.weight(1f))
        IconButton({
            // Set before launching so the button is disabled at once and a second tap can't start
            // a parallel reload.
            catalogBusy.value = true
            scope.launch { reloadOverlayCatalog(catalog, catalogBusy, status) }
        }, enabled = !catalogBusy.value) { Icon(Icons.Filled.Refresh, str("action.reload")) }
    }
    if (catalogBusy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        catalog.value.forEach { entry ->
            OutlinedButton({ scope.launch { downloadOverlayArt(status, entry, refresh, context) } }) { Text(entry.name) }
        }
    }
    // The installed list is read during composition and only again when refresh changes value.
    remember(refresh.value) { OverlayRepo.installed(context) }.forEach {
        Text(it.nameWithoutExtension, style = MaterialTheme.typography.bodySmall)
    }
}
