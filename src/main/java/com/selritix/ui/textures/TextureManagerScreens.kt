/*
 * Lists installed texture packs and the online catalogue, and installs or deletes packs for a
 * chosen target game. installedPacks scans the install folder, one subfolder per serial, and
 * reuses sizes from PackSizeCache while a folder's modification time is unchanged.
 * TextureManagerScreen loads the game library first, then the installed list, which needs the
 * games for titles, and then the catalogue. It keeps install progress, the cancel request and the
 * status in its own states. After an install or a deletion it reloads the list and, if a game is
 * running, offers a restart.
 */
package com.selritix.ui.textures

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.selritix.GameInfo
import com.selritix.TextureCatalog
import com.selritix.TexturePackInstaller
import com.selritix.data.library.GameLibraryRepository
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.common.ArmsScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** [bytes] in megabytes, for sizes and download progress. */
internal fun mb(bytes: Long): String = "%.1f MB".format(bytes / 1_048_576.0)

/** The installed packs, one per game serial; their sizes come from [PackSizeCache] while a folder is unchanged. */
internal fun installedPacks(context: Context, games: List<GameInfo>): List<TexturePackItem> =
    TexturePackInstaller.dir(context).listFiles().orEmpty().filter { it.isDirectory }.sortedBy { it.name }.map { dir ->
        val modified = dir.lastModified()
        // A cache hit needs the folder's name and modification time to match a stored entry;
        // otherwise every file under the folder is walked, counted and summed, and the result is
        // stored. Example: files of 1, 2 and 3 MB give 3 files and 6,291,456 bytes.
        val (count, bytes) = PackSizeCache.get(dir.name, modified) ?: dir.walk().filter { it.isFile }.toList().let { files ->
            (files.size to files.sumOf { it.length() }).also { PackSizeCache.put(dir.name, modified, it.first, it.second) }
        }
        // The title is null when no library game has this folder's serial; the row then shows the
        // serial.
        TexturePackItem(dir.name, dir, count, bytes, games.firstOrNull { it.serial == dir.name }?.title)
    }

/**
 * The texture packs: those installed, per game, and the online catalogue, whose packs for the target
 * game come first; the others show on request.
 */
@Composable
fun TextureManagerScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val games = remember { mutableStateOf(emptyList<GameInfo>()) }
    val installed = remember { mutableStateOf(emptyList<TexturePackItem>()) }
    val catalog = remember { mutableStateOf<TextureCatalog.Catalog?>(null) }
    // Starts from the running game's serial, if any; the library load below supplies a fallback.
    val target = remember { mutableStateOf(MainActivityRuntime.currentGame.value?.serial) }
    // How many packs for other games are shown after the matching ones; 0 hides all of them.
    val othersShown = remember { mutableStateOf(0) }
    // Id of the pack being installed, or null; while it is set, the progress row shows and every
    // Install button is disabled.
    val busyPackId = remember { mutableStateOf<String?>(null) }
    val progressFraction = remember { mutableStateOf(0f) }
    val progressText = remember { mutableStateOf("") }
    // Set by Cancel and passed to runTextureInstall; cleared before each install.
    val cancelRequested = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    // The pack waiting for delete confirmation; a non-null value opens the dialog.
    val deleting = remember { mutableStateOf<TexturePackItem?>(null) }
    val restartPrompt = remember { mutableStateOf(false) }
    // Scans on the IO dispatcher and takes the current games for the titles.
    val reload: suspend () -> Unit = { installed.value = withContext(Dispatchers.IO) { installedPacks(context, games.value) } }
    // A game that is loaded takes a changed pack only when it starts again.
    val afterChange = { if (MainActivityRuntime.currentGame.value != null) restartPrompt.value = true }
    // Runs once when the screen enters composition; the library goes first because both the target
    // fallback and the pack titles depend on it.
    LaunchedEffect(Unit) {
        // Games without a serial are left out, since packs are matched by serial.
        games.value = withContext(Dispatchers.IO) { GameLibraryRepository(context).games().filter { it.serial != null } }
        if (target.value == null) target.value = games.value.firstOrNull()?.serial
        reload()
        // Any failure in the fetch becomes null, and the screen keeps working with the installed
        // list only.
        catalog.value = withContext(Dispatchers.IO) { runCatching { fetchTextureCatalog(context) }.getOrNull() }
        if (catalog.value == null) status.value = I18n.get("textures.online.unavailable")
    }
    ArmsScreen(str("nav.textures"), onBack) {
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { Text(str("textures.installed"), style = MaterialTheme.typography.titleMedium) }
            if (installed.value.isEmpty()) item { Text(str("textures.installed.none")) }
            // Keyed by serial, which is unique because each pack is its own folder.
            items(installed.value, key = { it.serial }) { pack ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(pack.gameTitle ?: pack.serial)
                        Text(
                            "${pack.serial} · ${str("textures.files").format(pack.fileCount)} · ${mb(pack.size)}",
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    IconButton(onClick = { deleting.value = pack }) {
                        Icon(Icons.Filled.Delete, contentDescription = str("action.delete"))
                    }
                }
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(str("textures.online"), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    // The contribute button shows only when the catalogue carries a contribute
                    // link.
                    catalog.value?.contribute?.let { link ->
                        TextButton(onClick = { textureLinkOpener(uriHandler)(link) }, content = contributeButtonText)
                    }
                }
            }
            item {
                Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp)) {
                    // Tapping a chip changes the target, which sorts and cuts the catalogue list
                    // below anew.
                    games.value.forEach { game ->
                        FilterChip(
                            selected = target.value == game.serial,
                            onClick = { target.value = game.serial },
                            label = { Text(game.title) },
                        )
                    }
                }
            }
            // The progress row exists only while an install runs.
            if (busyPackId.value != null) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            LinearProgressIndicator(progress = { progressFraction.value }, modifier = Modifier.fillMaxWidth())
                            Text(progressText.value, style = MaterialTheme.typography.labelMedium)
                        }
                        // Cancel only sets cancelRequested; the row stays until busyPackId is
                        // cleared.
                        TextButton(onClick = { cancelRequested.value = true }, content = cancelButtonText)
                    }
                }
            }
            if (status.value.isNotEmpty()) item { Text(status.value) }
            // With no target the serial is empty, and Install is disabled for every pack.
            val serial = target.value.orEmpty()
            val packs = catalog.value?.packs.orEmpty().sortedWith(SerialMatchComparator(serial))
            val matching = packs.count { it.matchesSerial(serial) }
            // Shows the matching packs plus othersShown more. Example: 10 packs with 3 matching
            // and othersShown at 0 give the first 3 of the sorted list.
            items(packs.take(matching + othersShown.value), key = { it.id }) { pack ->
                PackRow(pack, pack.matchesSerial(serial), busyPackId.value == null && serial.isNotEmpty(), packLinkOpener(uriHandler)) {
                    // Per-install state is reset before the launch, so progress, a cancel request
                    // or a status left from the last install does not carry over.
                    busyPackId.value = pack.id
                    cancelRequested.value = false
                    progressFraction.value = 0f
                    status.value = ""
                    scope.launch {
                        runTextureInstall(
                            { scope.launch { reload() }; afterChange() }, context, pack, serial,
                            progressFraction, progressText, cancelRequested, busyPackId, status,
                        )
                    }
                }
            }
            // Offered only while no other packs are shown and some packs do not match the target.
            if (othersShown.value == 0 && packs.size > matching) {
                item { TextButton(onClick = { showOthers(othersShown) }) { Text(str("textures.online.showOthers")) } }
            }
        }
    }
    deleting.value?.let { pack ->
        AlertDialog(
            onDismissRequest = { deleting.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleting.value = null
                        scope.launch {
                            // The deletion runs off the main thread; the cache entry is dropped
                            // too, so a later pack under the same serial is measured afresh.
                            withContext(Dispatchers.IO) {
                                pack.directory.deleteRecursively()
                                PackSizeCache.forget(pack.serial)
                            }
                            // Reloaded after the deletion so the row disappears; afterChange then
                            // asks for a restart when a game is loaded.
                            reload()
                            afterChange()
                        }
                    },
                    content = deleteButtonText,
                )
            },
            dismissButton = { TextButton(onClick = { deleting.value = null }, content = cancelButtonText) },
            title = { Text(str("textures.delete.title")) },
            text = { Text(pack.gameTitle ?: pack.serial) },
        )
    }
    // Restart now stops the runtime with a restart; OK only closes the prompt, and the pack change
    // waits for the game's next start.
    if (restartPrompt.value) {
        AlertDialog(
            onDismissRequest = { restartPrompt.value = false },
            confirmButton = {
                TextButton(onClick = { restartPrompt.value = false; MainActivityRuntime.stop(restart = true) }, content = restartNowButtonText)
            },
            dismissButton = { TextButton(onClick = { restartPrompt.value = false }, content = okButtonText) },
            text = { Text(str("renderer.texturePacks.restartPrompt")) },
        )
    }
}

/** A catalogue pack; packs for the target game are tinted. */
@Composable
private fun PackRow(pack: TextureCatalog.Pack, matches: Boolean, canInstall: Boolean, openLink: (String) -> Unit, onInstall: () -> Unit) {
    // Packs for the target serial use secondaryContainer, the others surfaceVariant.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = if (matches) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surfaceVariant,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(pack.name, style = MaterialTheme.typography.titleSmall)
                // Every serial the pack covers, joined with commas, then its size in megabytes.
                Text("${pack.serials.joinToString()} · ${mb(pack.size)}", style = MaterialTheme.typography.labelMedium)
            }
            // The source button shows only when the pack has a source link.
            pack.source?.let { link -> TextButton(onClick = { openLink(link) }, content = sourceButtonText) }
            // Install also needs canInstall, which is false while an install runs or when no
            // target is chosen.
            Button(onClick = onInstall, enabled = canInstall) { Text(str("textures.online.install")) }
        }
    }
}
