/*
 * Lets the user choose which Vulkan driver the core loads: the system's, or one of the installed
 * custom drivers, which can be imported from a zip, downloaded from a remote list or deleted. The
 * installed list, the remote list, the busy driver id and the status message are composition
 * state, passed to the suspend helpers. refreshInstalled replaces the installed list from
 * CustomDriver.installed after a delete and at start. The choice is held in CustomDriver.selected
 * and in the preferences through selectDriver, and a switch stores the flag under
 * CustomDriver.SYSMEM. On a device the GPU check rejects, only the note is drawn.
 */
package com.selritix.ui.common

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import com.selritix.CustomDriver
import com.selritix.i18n.str
import com.selritix.runtime.MainActivityRuntime
import kotlinx.coroutines.launch

/** Makes the driver [id] the one the core loads from the next boot; null for the system's. */
internal fun selectDriver(id: String?) {
    // The in-memory choice is set first so the radio rows redraw at once; then it is stored in the
    // preferences.
    CustomDriver.selected.value = id
    MainActivityRuntime.prefs.edit { putString(CustomDriver.SELECTED, id) }
}

/**
 * Clears and refills in place, because callers hold this same SnapshotStateList. It runs on the
 * caller's thread.
 */
internal fun refreshInstalled(installed: SnapshotStateList<CustomDriver.InstalledDriver>, context: Context) {
    installed.clear()
    installed.addAll(CustomDriver.installed(context))
}

/**
 * The custom Vulkan drivers: the system's or an installed one to use, import a driver zip, download
 * one from the remote list, delete, the Turnip variable. A device without an Adreno GPU gets the note.
 */
@Composable
fun DriverManagerSection() {
    // Returns early, so none of the state below is created on such a device.
    if (!CustomDriver.deviceHasAdreno()) return adrenoOnlyNote()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val installed = remember { mutableStateListOf<CustomDriver.InstalledDriver>() }
    val remote = remember { mutableStateOf<List<CustomDriver.RemoteDriver>?>(null) }
    val loadingRemote = remember { mutableStateOf(false) }
    var triedRemote by remember { mutableStateOf(false) }
    val busyId = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { refreshInstalled(installed, context) }
    // Resolved while composing and passed as plain strings to the suspend helpers, which run
    // outside composition.
    val installedOk = str("backend.driver.installed")
    val importFailed = str("backend.driver.importFailed")
    val downloadFailed = str("backend.driver.downloadFailed")
    // uri is null when the picker closes without a file.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { scope.launch { importDriver(installedOk, importFailed, busyId, message, context, it, installed) } }
    }

    DriverRow(str("backend.driver.system"), CustomDriver.selected.value == null) { selectDriver(null) }
    installed.forEach { driver ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(Modifier.weight(1f)) { DriverRow(driver.name, CustomDriver.selected.value == driver.id) { selectDriver(driver.id) } }
            // Deleting the selected driver falls back to the system one before the list is read
            // again, so the selection does not keep a removed driver.
            TextButton({
                CustomDriver.delete(context, driver)
                if (CustomDriver.selected.value == driver.id) selectDriver(null)
                refreshInstalled(installed, context)
            }, content = deleteDriverLabel)
        }
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Import is off while busyId holds a driver, the same rule the download buttons use.
        OutlinedButton({ pick.launch(arrayOf("application/zip")) }, enabled = busyId.value == null, content = importDriverLabel)
        OutlinedButton({
            // Both flags are set before the coroutine starts. This disables the button at once and
            // lets the failure text show once loading ends.
            loadingRemote.value = true
            triedRemote = true
            // The first press loads the list; once it shows, a press loads it again.
            scope.launch { if (remote.value == null) loadRemoteDrivers(remote, loadingRemote) else reloadRemoteDrivers(remote, loadingRemote) }
        }, enabled = !loadingRemote.value, content = getDriversLabel)
    }
    if (loadingRemote.value || busyId.value != null) LinearProgressIndicator(Modifier.fillMaxWidth())
    // If remote is still null after a press, the failure text shows, and the next press goes
    // through loadRemoteDrivers again.
    if (triedRemote && !loadingRemote.value && remote.value == null) Text(str("backend.driver.listFailed"))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        remote.value.orEmpty().forEach { driver ->
            OutlinedButton({
                scope.launch { installRemoteDriver(driver, installedOk, downloadFailed, busyId, message, context, installed) }
            }, enabled = busyId.value == null) { Text(driver.name) }
        }
    }
    message.value?.let { Text(it) }
    // Read from the preferences once for this composition; false when the flag was never set.
    var sysmem by remember { mutableStateOf(MainActivityRuntime.prefs.getBoolean(CustomDriver.SYSMEM, false)) }
    // The whole item toggles and writes the preference at once, while the Switch only shows the
    // value.
    ListItem(
        headlineContent = turnipEnvLabel,
        modifier = Modifier.toggleable(sysmem) { on -> sysmem = on; MainActivityRuntime.prefs.edit { putBoolean(CustomDriver.SYSMEM, on) } },
        overlineContent = turnipEnvValue,
        supportingContent = turnipEnvDescription,
        trailingContent = { Switch(sysmem, onCheckedChange = null) },
    )
}

/**
 * The row takes the click, and the RadioButton only shows selected.
 */
@Composable
private fun DriverRow(name: String, selected: Boolean, onSelect: () -> Unit) = Row(
    Modifier.fillMaxWidth().selectable(selected, onClick = onSelect),
    verticalAlignment = Alignment.CenterVertically,
) {
    RadioButton(selected, onClick = null)
    Text(name)
}
