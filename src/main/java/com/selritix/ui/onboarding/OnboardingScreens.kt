/*
 * Runs first-run setup as a numbered step that rememberSaveable keeps, so the step and the chosen
 * game folder survive recreation. Step 0 welcomes, step 1 picks the game folder and stores it in
 * the library's folder set, step 2 finds and installs firmware, and any later step shows the done
 * screen, whose button calls MainActivityRuntime.finishSetup. Back buttons and the system back key
 * lower the step, and next buttons raise it. The folder and firmware steps are the only ones that
 * act, writing prefs or starting a firmware install.
 */
package com.selritix.ui.onboarding

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import androidx.documentfile.provider.DocumentFile
import com.selritix.data.library.GameLibraryRepository
import com.selritix.i18n.str
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.textures.mb
import com.torbevo.NativeApp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The default label for StepButtons' next button, also used on the welcome step.
 */
private val nextLabel: @Composable RowScope.() -> Unit = { Text(str("setup.button.next")) }

/** First-run setup: welcome, the game folder, the console firmware, done; finishing it opens the library. */
@Composable
fun OnboardingScreen() {
    // 0 is the welcome step, 1 the folder, 2 the firmware, and 3 or more the done screen.
    val step = rememberSaveable { mutableIntStateOf(0) }
    // The folder picked in step 1; step 2 searches it for firmware first, and setFolder uses it to
    // know which stored entry to replace.
    val folder = rememberSaveable { mutableStateOf<Uri?>(null) }
    val back: () -> Unit = { step.intValue-- }
    val next: () -> Unit = { step.intValue++ }
    // Disabled on step 0, so back there goes to the system and the step never goes below 0.
    BackHandler(enabled = step.intValue > 0, onBack = back)
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Any value above 2 falls through to the done screen.
            when (step.intValue) {
                0 -> {
                    logo()
                    ProvideTextStyle(MaterialTheme.typography.headlineMedium, welcomeHeading)
                    Button(onClick = next, content = nextLabel)
                }
                1 -> FolderStep(folder, back, next)
                2 -> FirmwareStep(folder.value, back, next)
                else -> {
                    Text(str("setup.done.heading"), style = MaterialTheme.typography.headlineMedium)
                    // Here the button shows okLabel and finishes setup instead of raising the
                    // step.
                    StepButtons(back, { MainActivityRuntime.finishSetup() }, okLabel)
                }
            }
        }
    }
}

@Composable
private fun StepButtons(onBack: () -> Unit, onNext: () -> Unit, next: @Composable RowScope.() -> Unit = nextLabel) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        TextButton(onClick = onBack, content = backLabel)
        Button(onClick = onNext, content = next)
    }
}

/** The folder that holds the games, which the library then lists. */
@Composable
private fun FolderStep(folder: MutableState<Uri?>, onBack: () -> Unit, onNext: () -> Unit) {
    val context = LocalContext.current
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            // Kept across restarts; without it the folder can't be opened after the next start.
            context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Stored only after the read permission has been made persistent.
            setFolder(context, folder, uri)
        }
    }
    Text(str("setup.folder.heading"), style = MaterialTheme.typography.headlineSmall)
    Text(str("setup.folder.body"))
    // Copied to a local so that it stays non-null inside the else branch.
    val chosen = folder.value
    if (chosen == null) {
        Button(onClick = { picker.launch(null) }) { Text(str("setup.folder.pick")) }
    } else {
        // Shows only the last path segment of the tree Uri.
        Text(chosen.lastPathSegment.orEmpty(), style = MaterialTheme.typography.titleMedium)
        Row {
            TextButton(onClick = { picker.launch(null) }, content = pickDifferentFolderLabel)
            // Passes null, which drops the old folder from the stored set and shows the pick
            // button again.
            TextButton(onClick = { setFolder(context, folder, null) }, content = removeLabel)
        }
    }
    // Next stays enabled even when no folder has been chosen.
    StepButtons(onBack, onNext)
}

/** Puts [uri] in the library's game folders in place of the folder chosen before. */
private fun setFolder(context: Context, folder: MutableState<Uri?>, uri: Uri?) {
    // Parsed as (stored − old) + new, so folders added elsewhere stay; with {A, B} stored, old A
    // and new C give {B, C}, and a null new gives {B}.
    val folders = MainActivityRuntime.prefs.getStringSet(GameLibraryRepository.FOLDERS, emptySet()).orEmpty() -
        setOfNotNull(folder.value?.toString()) + setOfNotNull(uri?.toString())
    // Writes a new set, since the set returned by getStringSet must not be changed in place.
    MainActivityRuntime.prefs.edit { putStringSet(GameLibraryRepository.FOLDERS, folders) }
    GameLibraryRepository(context).invalidateCache()
    // Updated last; this also switches the step between the pick button and the chosen-folder
    // view.
    folder.value = uri
}

/** The firmware files found in the game folder, or in another folder the user picks; a tap installs one. */
@Composable
private fun FirmwareStep(gameFolder: Uri?, onBack: () -> Unit, onNext: () -> Unit) {
    val context = LocalContext.current
    // Starts at the game folder; the picker replaces it, and produceState, keyed on it, searches
    // again.
    val searched = remember { mutableStateOf(gameFolder) }
    // Searches away from the main thread and starts empty, so "none found" shows until the search
    // ends.
    val candidates = produceState(emptyList<FirmwareCandidate>(), searched.value) {
        value = withContext(Dispatchers.IO) { firmwareIn(context, searched.value) }
    }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) searched.value = uri
    }
    // Read on each composition, so the buttons are disabled and the dialog shows while firmware is
    // compiling.
    val busy = MainActivityRuntime.firmwareCompiling.value
    // Checked once, then updated only by the install callback.
    val installed = remember { mutableStateOf(NativeApp.hasFirmware()) }
    Text(str("setup.firmware.heading"), style = MaterialTheme.typography.headlineSmall)
    Text(str(if (installed.value) "bios.installed" else "bios.description"))
    if (candidates.value.isEmpty()) Text(str("setup.firmware.none"))
    candidates.value.forEach { candidate ->
        val install = { MainActivityRuntime.installFirmware(candidate.uri) { installed.value = NativeApp.hasFirmware() } }
        OutlinedButton(onClick = install, enabled = !busy) { Text("${candidate.name} · ${mb(candidate.sizeBytes)}") }
    }
    TextButton(onClick = { picker.launch(null) }, content = pickDifferentFolderLabel2)
    StepButtons(onBack, onNext)
    // onDismissRequest does nothing, so the dialog stays until firmwareCompiling turns false.
    if (busy) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = emptyContent,
            title = { Text(str("bios.installing")) },
            text = { LinearProgressIndicator() },
        )
    }
}

/** The firmware files (*.PUP) right in [folder]: a tree Uri from the folder picker, or a file Uri. */
private fun firmwareIn(context: Context, folder: Uri?): List<FirmwareCandidate> {
    // A picker Uri (content scheme) is read as a document tree; any other Uri is read as a plain
    // folder through its path, and one without a path gives no folder.
    val dir = when {
        folder == null -> null
        folder.scheme == "content" -> DocumentFile.fromTreeUri(context, folder)
        else -> folder.path?.let { DocumentFile.fromFile(File(it)) }
    }
    // Only files directly in the folder count, with names ending in .PUP in any case, such as
    // "update.pup"; subfolders are not searched, and no folder gives an empty list.
    return dir?.listFiles().orEmpty().filter { it.isFile && it.name.orEmpty().endsWith(".PUP", ignoreCase = true) }
        .map { FirmwareCandidate(it.name.orEmpty(), it.uri, it.length()) }
}
