/*
 * Manages the shader packs on disk and which preset is the active shader chain. refreshInstalled
 * lists the installed packs off the main thread and tags each listing with a number from listings,
 * so only the newest listing stores its result. Imports bump the same counter before they store
 * their own listing. ShaderManagerSection keeps the screen's state (packs, remote sources, the
 * pack being deleted or downloaded, byte and file progress, a cancel flag) and passes it to
 * suspend helpers. After each import or download it lists the packs again. A preset chip sets
 * ShaderRepo.chain to that file's path.
 */
package com.selritix.ui.common

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.format.Formatter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import com.selritix.BuildConfig
import com.selritix.ShaderRepo
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A shader preset file of an installed pack. */
internal class ShaderPreset(val file: File)

/** Counts the listings of the installed packs as they start; a listing that another started after ends unused. */
private val listings = AtomicInteger()

/** Reads the installed packs into [installed] again, off the main thread; [scanned] once it has. */
internal fun refreshInstalled(
    scope: CoroutineScope,
    installed: SnapshotStateList<ShaderRepo.InstalledPack>,
    context: Context,
    scanned: MutableState<Boolean>,
) {
    // A screen that has gone lists nothing: its listing would drop the one of the screen that shows.
    if (!scope.isActive) return
    /**
     * Each call takes the next number before launching. If two calls get 1 and 2 and listing 1
     * finishes last, it finds the counter at 2 and drops its stale result.
     */
    val listing = listings.incrementAndGet()
    scope.launch {
        val packs = withContext(Dispatchers.IO) { listInstalledPacks(context) }
        if (listing != listings.get()) return@launch
        // Cleared and refilled in place, because the screen holds this same list.
        installed.clear()
        installed.addAll(packs)
        // Ends the progress bar shown before the first listing.
        scanned.value = true
    }
}

/** The presets of [pack], each with its path in the pack as segments. */
private fun presetsOf(pack: ShaderRepo.InstalledPack): List<FoundPreset> =
    pack.dir.walk().filter { it.extension == ShaderRepo.PRESET }.sortedBy { it.path }.map {
        // A file at sub/name.<ext> under pack.dir becomes [sub, name]. invariantSeparatorsPath
        // always uses /, so splitting on / works.
        FoundPreset(ShaderPreset(it), it.relativeTo(pack.dir).invariantSeparatorsPath.removeSuffix(".${ShaderRepo.PRESET}").split('/'))
    }.toList()

/**
 * The shader packs: the installed ones with their presets, one of which can be the shader chain,
 * import a zip or a folder, download one of the remote list with progress and cancel, delete.
 */
@Composable
fun ShaderManagerSection() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val installed = remember { mutableStateListOf<ShaderRepo.InstalledPack>() }
    val scanned = remember { mutableStateOf(false) }
    var sources by remember { mutableStateOf(emptyList<ShaderRepo.ShaderSource>()) }
    var message by remember { mutableStateOf<String?>(null) }
    // The pack waiting for delete confirmation; while it is non-null, the dialog shows.
    var deleting by remember { mutableStateOf<ShaderRepo.InstalledPack?>(null) }
    var downloading by remember { mutableStateOf<ShaderRepo.ShaderSource?>(null) }
    // Bytes received and total bytes. The next pair counts files extracted and total files. Both
    // pairs are reset to zeros when a download starts.
    val downloaded = remember { mutableStateOf(0L to 0L) }
    val extracted = remember { mutableStateOf(0 to 0) }
    // Set from the UI and read by the download running on the IO dispatcher. An AtomicBoolean
    // makes the change visible across those threads.
    val cancelFlag = remember { AtomicBoolean() }
    var browsing by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // refreshInstalled only launches, so loading the sources below runs alongside the listing.
        // Both use the effect's scope and stop if the screen leaves.
        refreshInstalled(this, installed, context, scanned)
        sources = withContext(Dispatchers.IO) { ShaderRepo.sources() }
    }
    // On success the message is the renderer.shaders.installed text filled with the returned name;
    // on failure it is the failed text.
    val report = { result: Result<String> ->
        message = result.fold({ I18n.get("renderer.shaders.installed").format(it) }, { I18n.get("renderer.shaders.failed") })
    }
    // Builds a launcher callback from an importer. The explicit Unit gives the lambda the type
    // (Uri?) -> Unit that the launcher needs; without it the lambda would return the Job.
    val import = { importer: suspend (Context, Uri) -> String ->
        { uri: Uri? ->
            uri?.let {
                scope.launch {
                    report(runCatching { importer(context, it) })
                    // The import of a screen that has gone ends here, as its listing would.
                    ensureActive()
                    // Bumping the counter makes any listing still running discard its result, so
                    // it cannot overwrite this newer one.
                    listings.incrementAndGet()
                    installed.clear()
                    installed.addAll(listInstalledAfterImport(context))
                    scanned.value = true
                }
            }
            Unit
        }
    }
    // Both pickers share the import flow and differ only in the importer.
    val pickZip = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument(), import(::importFromZipOnIo))
    val pickFolder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree(), import(::importFromFolderOnIo))

    // Shown until the first listing or import stores its result.
    if (!scanned.value) LinearProgressIndicator(Modifier.fillMaxWidth())
    if (installed.isNotEmpty()) Text(str("renderer.shaderChain.label"), style = MaterialTheme.typography.labelLarge)
    installed.forEach { pack ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(pack.name, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
            IconButton({ deleting = pack }) { Icon(Icons.Filled.Delete, str("action.delete")) }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each pack folder is walked once and the result is kept across redraws; a different
            // folder is walked again.
            remember(pack.dir) { presetsOf(pack) }.forEach { found ->
                val path = found.preset.file.path
                val chosen = ShaderRepo.chain.value == path
                // Tapping the chosen chip clears the chain, and any other chip replaces it, so at
                // most one preset is chosen.
                FilterChip(chosen, { ShaderRepo.setChain(if (chosen) null else path) }, label = { Text(found.segments.joinToString(" / ")) })
            }
        }
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton({ pickZip.launch(arrayOf("application/zip")) }) { Text(str("renderer.shaders.importZip")) }
        OutlinedButton({
            // Only a build with access to all files can walk the device's folders itself.
            if (BuildConfig.STORAGE_ALL_FILES) browsing = true else pickFolder.launch(null)
        }) { Text(str("renderer.shaders.importFolder")) }
        sources.forEach { source ->
            OutlinedButton({
                downloading = source
                // Progress and the cancel flag are reset before the coroutine starts, so the row
                // does not show the previous download.
                cancelFlag.set(false)
                downloaded.value = 0L to 0L
                extracted.value = 0 to 0
                scope.launch {
                    val result = runCatching {
                        withContext(Dispatchers.IO) { downloadPack(context, source, downloaded, extracted, cancelFlag) }.name
                    }
                    // Cleared before the result is reported, which enables every download button
                    // again.
                    downloading = null
                    // A cancelled download clears the message instead of reporting its result.
                    if (cancelFlag.get()) message = null else report(result)
                    // Lists the packs again whatever the outcome.
                    refreshInstalled(scope, installed, context, scanned)
                }
            }, enabled = downloading == null) { Text(source.name) }
        }
    }
    downloading?.let { source ->
        val (bytes, total) = downloaded.value
        val (files, allFiles) = extracted.value
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${source.name} · ${Formatter.formatShortFileSize(context, bytes)}", Modifier.weight(1f))
            // Only sets the flag; the progress row stays until the coroutine ends.
            TextButton({ cancelFlag.set(true) }, content = shaderCancelLabel)
        }
        when {
            // Extraction progress wins once a file count is known, so 30 of 120 files gives 0.25.
            // Before that, the bar shows bytes over total, and with neither it is indeterminate.
            allFiles > 0 -> LinearProgressIndicator({ files / allFiles.toFloat() }, Modifier.fillMaxWidth())
            total > 0 -> LinearProgressIndicator({ bytes / total.toFloat() }, Modifier.fillMaxWidth())
            else -> LinearProgressIndicator(Modifier.fillMaxWidth())
        }
    }
    message?.let { Text(it) }

    deleting?.let { pack ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            confirmButton = {
                TextButton({
                    // Cleared first so the dialog closes before the delete runs.
                    deleting = null
                    scope.launch { deleteAndRefresh(pack, scope, installed, context, scanned) }
                }, content = shaderDeleteLabel)
            },
            dismissButton = { TextButton({ deleting = null }, content = shaderCancelLabel) },
            title = { Text(pack.name) },
        )
    }
    if (browsing) {
        // Starts at the external storage root. A picked folder is wrapped as a file Uri and goes
        // through the same import flow as the folder picker.
        FileBrowserDialog(Environment.getExternalStorageDirectory(), { folder ->
            browsing = false
            import(::importFromFolderOnIo)(Uri.fromFile(folder))
        }, { browsing = false })
    }
}
