/*
 * Drives the Mods settings: the list of games that have mods, importing a file or a folder into
 * one game, and turning mods on, off or removing them. A mod is on or off depending on which of
 * two folders, ModImporter.dir(serial, true) or dir(serial, false), holds it, so toggling a mod is
 * a rename between them. File work runs on Dispatchers.IO, and afterwards reportImport or the
 * change helper bumps refreshToken, which re-runs the produceState that lists the mods. ModsTab
 * remembers busy, message and the three pending states and passes them to the import helpers,
 * which write them.
 */
package com.selritix.ui.mods

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.documentfile.provider.DocumentFile
import com.selritix.GameInfo
import com.selritix.data.library.GameLibraryRepository
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.mods.ModImporter
import com.selritix.navigation.AppRoute
import com.selritix.navigation.SettingsCategory
import com.selritix.navigation.UiNavigator
import com.selritix.ui.mods.ComposableSingletonsModsTab as Labels
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A picked file goes where the game has the one file of its name; with none or several, it waits in
 * [pendingFile] for the user to say where ([pendingMatches] to pick from, [pendingPath] to edit).
 * Files taken (1), -1 when it can't be read, or null while it waits.
 */
internal fun importPickedFile(
    context: Context,
    uri: Uri,
    serial: String,
    pendingFile: MutableState<Uri?>,
    pendingMatches: MutableState<List<String>>,
    pendingPath: MutableState<String?>,
): Int? {
    // A content Uri takes its display name from DocumentFile; a file Uri, or a content Uri with no
    // name, falls back to the last path segment, so "primary:Mods/patch.bin" gives "patch.bin".
    val name = (if (uri.scheme == "content") DocumentFile.fromSingleUri(context, uri)?.name else null)
        ?: uri.lastPathSegment.orEmpty().substringAfterLast('/')
    // Compares only file names, so "a.bin" matches both "data/a.bin" and "sys/a.bin".
    val matches = ModImporter.gameFiles(context, serial).filter { it.substringAfterLast('/') == name }
    // Exactly one match imports at once and returns ModImporter's count.
    if (matches.size == 1) return ModImporter.importFile(context, serial, uri, matches[0])
    // With zero or several matches the dialog is prepared: the path field starts at the first
    // match, or at the bare name when nothing matches.
    pendingMatches.value = matches
    pendingPath.value = matches.firstOrNull() ?: name
    // Set last because a non-null pendingFile is what shows the dialog in ModsTab, which should
    // find the matches and path already filled.
    pendingFile.value = uri
    return null
}

/** Says what an import did: [result] files taken (shown through [importedFormat]), 0 nothing usable, below 0 failed, null waiting. */
internal fun reportImport(
    importedFormat: String,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    refreshToken: MutableIntState,
    result: Int?,
) {
    // Cleared on every outcome, including null, so the import buttons are enabled again while the
    // where-dialog is open.
    busy.value = false
    message.value = when {
        result == null -> null
        // importedFormat holds one integer slot; a count of 3 is formatted into it.
        result > 0 -> importedFormat.format(result)
        result == 0 -> I18n.get("mods.import.nothing")
        else -> I18n.get("mods.import.failed")
    }
    // Only a positive count refreshes the list; zero, failure and waiting leave it as it is.
    if (result != null && result > 0) refreshToken.intValue++
}

/** The library's games that have mods, each opening its Mods settings. */
@Composable
internal fun ModLibraryList() {
    val context = LocalContext.current
    // Has no keys, so it loads once while this list is in the composition; it starts empty until
    // the library has been read on Dispatchers.IO.
    val rows by produceState(emptyList<ModRow>()) {
        value = withContext(Dispatchers.IO) {
            GameLibraryRepository(context).games().mapNotNull { game ->
                val serial = game.serial ?: return@mapNotNull null
                // A folder that is missing or can't be listed gives null, which orEmpty counts as
                // 0. For example, 2 entries on and 1 off give modCount 3 and enabledCount 2.
                val on = ModImporter.dir(serial, true).list().orEmpty().size
                val all = on + ModImporter.dir(serial, false).list().orEmpty().size
                // Games with no entries in either folder are left out.
                ModRow(game, serial, all, on).takeIf { all > 0 }
            }
        }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Also shown during the first load, because rows starts empty.
        if (rows.isEmpty()) Text(str("mods.none"))
        rows.forEach { row ->
            Column(Modifier.fillMaxWidth().clickable {
                // Opens the Mods category for this game and names this list as the route to return
                // to.
                UiNavigator.navigate(AppRoute.Settings(SettingsCategory.Mods, row.game, returnTo = AppRoute.ModLibrary))
            }) {
                Text(row.game.title, style = MaterialTheme.typography.titleMedium)
                // mods.count gets the enabled count first and then the total, so 2 and 3 go in
                // that order.
                Text(str("mods.count").format(row.enabledCount, row.modCount), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** The Mods category: a game's mods to import, turn on or off and remove; without a game, the games with mods. */
@Composable
fun ModsTab(game: GameInfo?) {
    // Without a game or its serial this shows the list of all games with mods instead, because
    // every folder path needs the serial.
    val serial = game?.serial ?: return ModLibraryList()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val refreshToken = remember { mutableIntStateOf(0) }
    // These are remembered but not saveable, so a parked import or an open dialog is lost when the
    // activity is recreated.
    val pendingFile = remember { mutableStateOf<Uri?>(null) }
    val pendingMatches = remember { mutableStateOf(emptyList<String>()) }
    val pendingPath = remember { mutableStateOf<String?>(null) }
    // The name of the mod whose removal is being confirmed; null hides the dialog.
    var removing by remember { mutableStateOf<String?>(null) }
    // Resolved during composition and passed to the import helpers as a plain string.
    val importedFormat = str("mods.imported")
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // Set before the launch so the buttons are disabled at once; reportImport clears it.
            busy.value = true
            scope.launch {
                importModFile(context, uri, serial, pendingFile, pendingMatches, pendingPath, importedFormat, busy, message, refreshToken)
            }
        }
    }
    val pickFolder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            busy.value = true
            scope.launch { importModFolder(context, serial, uri, importedFormat, busy, message, refreshToken) }
        }
    }
    // Each mod by name, and whether it is on.
    val mods by produceState(emptyList<Pair<String, Boolean>>(), refreshToken.intValue) {
        // Keyed on refreshToken, so each bump lists both folders again. On entries come before off
        // entries, then all are sorted by name; sortedBy is stable, so a name in both folders
        // lists its on entry first.
        value = withContext(Dispatchers.IO) {
            listOf(true, false).flatMap { on -> ModImporter.dir(serial, on).list().orEmpty().map { it to on } }.sortedBy { it.first }
        }
    }
    // Runs a file change on Dispatchers.IO and bumps refreshToken only afterwards, so the list is
    // read again after the change is done.
    val change = { work: () -> Unit ->
        scope.launch {
            withContext(Dispatchers.IO) { work() }
            refreshToken.intValue++
        }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton({ pickFile.launch(arrayOf("*/*")) }, enabled = !busy.value, content = Labels.importFileLabel)
            OutlinedButton({ pickFolder.launch(null) }, enabled = !busy.value, content = Labels.importFolderLabel)
        }
        message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        mods.forEach { (name, on) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(name, Modifier.weight(1f))
                // Renames from the folder for the current state to the folder for the new one,
                // after mkdirs has made sure the target exists; the refresh then lists where the
                // file actually is.
                Switch(on, { now ->
                    change {
                        ModImporter.dir(serial, now).mkdirs()
                        File(ModImporter.dir(serial, on), name).renameTo(File(ModImporter.dir(serial, now), name))
                    }
                })
                // Only records the name; the deletion waits for the dialog's confirm.
                OutlinedButton({ removing = name }, Modifier.padding(start = 8.dp), content = Labels.removeLabel)
            }
        }
    }
    removing?.let { name ->
        AlertDialog(
            onDismissRequest = { removing = null },
            title = Labels.removeTitle,
            text = { Text(name) },
            confirmButton = {
                TextButton({
                    // Cleared before the deletion starts so the dialog closes at once.
                    removing = null
                    // Deletes the name from both folders, so a copy in either one goes;
                    // deleteRecursively also removes mods that are folders.
                    change { listOf(true, false).forEach { File(ModImporter.dir(serial, it), name).deleteRecursively() } }
                }, content = Labels.confirmRemoveLabel)
            },
            dismissButton = { TextButton({ removing = null }, content = Labels.removeCancelLabel) },
        )
    }
    // Shown while importPickedFile has parked a file; dismissing it drops the file without
    // importing.
    pendingFile.value?.let { uri ->
        AlertDialog(
            onDismissRequest = { pendingFile.value = null },
            title = Labels.whereTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping a match copies it into the path field, where it can still be edited.
                    pendingMatches.value.forEach { match -> Text(match, Modifier.fillMaxWidth().clickable { pendingPath.value = match }) }
                    OutlinedTextField(pendingPath.value.orEmpty(), { pendingPath.value = it }, label = Labels.pathLabel, singleLine = true)
                }
            },
            confirmButton = {
                TextButton({
                    // Read before pendingFile is cleared and the dialog closes; the confirm button
                    // is disabled while the path is blank, so the path here is never blank.
                    val path = pendingPath.value.orEmpty()
                    pendingFile.value = null
                    busy.value = true
                    scope.launch {
                        // Imports to the confirmed path without matching names again; the result
                        // is reported the same way as for the other imports.
                        val result = withContext(Dispatchers.IO) { ModImporter.importFile(context, serial, uri, path) }
                        reportImport(importedFormat, busy, message, refreshToken, result)
                    }
                }, enabled = !pendingPath.value.isNullOrBlank(), content = Labels.whereOkLabel)
            },
            dismissButton = { TextButton({ pendingFile.value = null }, content = Labels.whereCancelLabel) },
        )
    }
}
