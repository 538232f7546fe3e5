/*
 * Shows the Info category of one game: its serial, container format and boot location, its
 * installed DLC, tools for its settings file, a custom name and a custom cover. The two system
 * document pickers share one result callback, onPicked, which each button sets just before it
 * launches a picker, so each result goes to the action that asked for it. Reading and writing
 * files runs on the IO dispatcher, and the status line or the cover version is updated when that
 * work ends. The custom name is saved to shared preferences as it is typed, and the home list is
 * refreshed once the tab leaves composition after a rename.
 */
package com.selritix.ui.settings

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.CustomCovers
import com.selritix.GameInfo
import com.selritix.MenuSfx
import com.selritix.Ps3Sfo
import com.selritix.config.ConfigStore
import com.selritix.data.library.GameLibraryRepository
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.runtime.MainActivityRuntime
import com.selritix.storage.ContentUri
import com.selritix.ui.home.HomeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

val exportSettingsLabel: @Composable RowScope.() -> Unit = { Text(str("info.exportSettings")) }

val importSettingsLabel: @Composable RowScope.() -> Unit = { Text(str("info.importSettings")) }

val clearCustomNameLabel: @Composable RowScope.() -> Unit = { Text(str("info.customName.clear")) }

val removeCoverLabel: @Composable RowScope.() -> Unit = { Text(str("info.removeCover")) }

/** The Info category of [game]: its facts, installed DLC, settings file, custom name and custom cover. */
@Composable
fun InfoTab(game: GameInfo) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val home: HomeViewModel = viewModel()
    val nameKey = GameLibraryRepository.CUSTOM_NAME + game.settingsKey
    // The name is read once when the tab opens, and a missing key shows as an empty field.
    var customName by remember { mutableStateOf(MainActivityRuntime.prefs.getString(nameKey, "").orEmpty()) }
    var renamed by remember { mutableStateOf(false) }
    var hint by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf("") }
    // The list starts empty and is restarted whenever the game changes, so until loading ends the
    // tab shows the no-DLC note.
    val dlc by produceState(emptyList<Ps3Sfo.Dlc>(), game) { loadInstalledDlc(game, game.serial) }
    // Bumping CustomCovers.version looks up the cover file again, and a null cover hides the
    // Remove button.
    val cover = remember(CustomCovers.version.intValue) { CustomCovers.fileFor(context, game) }
    var onPicked by remember { mutableStateOf<(Uri) -> Unit>({}) }
    // A cancelled picker returns null and does nothing, which leaves the last onPicked in place
    // for the next launch.
    val createFile = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { it?.let(onPicked) }
    val openFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { it?.let(onPicked) }
    // The settings file is read or written off the main thread; [io] says whether that worked.
    val settingsFile = { uri: Uri, done: String, io: (Uri) -> Boolean ->
        scope.launch {
            // Any exception, including a null stream hitting the !! operator, counts as failure,
            // the same as io returning false.
            val ok = withContext(Dispatchers.IO) { runCatching { io(uri) }.getOrDefault(false) }
            // Outside composition the message is looked up with I18n.get and not with str.
            status = I18n.get(if (ok) done else "info.settingsFailed")
        }
    }
    // Each keystroke writes to preferences. A blank name, including one of only spaces, removes
    // the key instead of storing it.
    val rename = { name: String ->
        customName = name
        renamed = true
        MainActivityRuntime.prefs.edit { if (name.isBlank()) remove(nameKey) else putString(nameKey, name) }
    }
    // The library reads its titles again once the tab is left.
    DisposableEffect(Unit) { onDispose { if (renamed) home.refresh() } }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A game with no serial shows a dash.
        Fact("info.serial", game.serial ?: "—")
        Fact("info.format", game.containerFormat)
        Fact("info.location", ContentUri.bootPathFor(game.uri.toString()))

        Heading("packages.tab.dlc")
        if (dlc.isEmpty()) Text(str("info.dlc.none"), color = MaterialTheme.colorScheme.onSurfaceVariant)
        dlc.forEach { Text(it.contentId) }

        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton({
                // The callback is replaced before the launch below, so the picker's result goes to
                // the export action.
                onPicked = { uri ->
                    settingsFile(uri, "info.settingsExported") {
                        // Export reports success once the overrides are written. A failure to open
                        // or write throws, and settingsFile turns that into the failure message.
                        context.contentResolver.openOutputStream(it)!!.use { out ->
                            out.write(ConfigStore.exportOverrides(game.settingsKey).toByteArray())
                        }
                        true
                    }
                }
                // The suggested file name is the game's settings key with a .json suffix.
                createFile.launch("${game.settingsKey}.json")
            }, content = exportSettingsLabel)
            OutlinedButton({
                onPicked = { uri ->
                    settingsFile(uri, "info.settingsImported") {
                        // The whole file is read as UTF-8 text, and the result of importOverrides
                        // decides between the imported and failed messages.
                        val text = context.contentResolver.openInputStream(it)!!.use { input -> input.readBytes().decodeToString() }
                        ConfigStore.importOverrides(game.settingsKey, text)
                    }
                }
                openFile.launch(arrayOf("application/json"))
            }, content = importSettingsLabel)
        }
        // An empty status shows nothing, so no message appears until the first export or import
        // finishes.
        if (status.isNotEmpty()) Text(status, color = MaterialTheme.colorScheme.primary)

        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(customName, rename, Modifier.weight(1f), label = { Text(str("info.customName")) }, singleLine = true)
            IconButton({
                // The popup sound plays before the hint dialog opens.
                MenuSfx.play(MenuSfx.Event.POPUP_OPEN)
                hint = true
            }) { Text("ⓘ", style = MaterialTheme.typography.titleLarge) }
        }
        if (hint) {
            // Both the OK button and a dismissal close the dialog.
            AlertDialog(
                onDismissRequest = { hint = false },
                confirmButton = { TextButton({ hint = false }) { Text(str("action.ok")) } },
                text = {
                    InfoHintDisposeEffect()
                    Text(str("info.customName.hint"))
                },
            )
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Clearing goes through rename, so it removes the preference key and also sets the
            // refresh flag.
            OutlinedButton({ rename("") }, enabled = customName.isNotEmpty(), content = clearCustomNameLabel)
            OutlinedButton({
                onPicked = { uri ->
                    scope.launch {
                        // A failure to set the cover is dropped without any message.
                        withContext(Dispatchers.IO) { runCatching { CustomCovers.set(context, game, uri) } }
                        // The version is bumped even after a failure, so the cover is looked up
                        // again either way.
                        CustomCovers.version.intValue++
                    }
                }
                openFile.launch(arrayOf("image/*"))
            }) { Text(str("info.chooseCover")) }
            if (cover != null) {
                OutlinedButton({
                    // The file is deleted on the main thread, and bumping the version afterwards
                    // looks up the cover again.
                    cover.delete()
                    CustomCovers.version.intValue++
                }, content = removeCoverLabel)
            }
        }
    }
}

@Composable
private fun Fact(key: String, value: String) = Row {
    // A fixed 110 dp label column keeps the values of every fact aligned.
    Text(str(key), Modifier.width(110.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
    Text(value)
}
