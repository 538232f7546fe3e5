/*
 * Lists, imports, deletes and picks save states for the running game, kept as slot<N>.state files
 * in a per-serial folder. slotStatesFor scans that folder and importSaveStateToNextFreeSlot writes
 * into the lowest index it finds unused. SaveStatePicker owns the screen's shared state (refresh
 * counter, delete mode, slot marked for deletion, failure key, notice text) and passes the holders
 * to the tile builder and to the import and delete coroutines. SlotTile reloads a slot's frame,
 * game and time whenever its slot or the refresh counter changes.
 */
package com.selritix.ui.saves

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen
import com.selritix.ui.emulation.ComposableSingletonsEmulationMenuScreenKt
import com.torbevo.NativeApp
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Save-state slots of a game. */
const val SLOT_COUNT = 10

/**
 * Sets the screen title and what a tap does. Only Load checks for the autosave tile, and only Save
 * lets an empty slot be tapped.
 */
enum class SaveMode { Save, Load }

/**
 * matchEntire needs the whole name to match. "slot3.state" gives group 1 = "3", while
 * "slot3.state.bak" or "notes.txt" give nothing.
 */
private val SLOT_FILE = Regex("slot(\\d+)\\.state")

/** The core keeps the games' states in its data folder, as `savestates/<serial>/slot<N>.state`. */
internal fun statesRoot(context: Context) = File(context.filesDir, "core/savestates")

/**
 * One folder per game serial, under the states root. It may not exist yet; the importer creates it
 * on first write.
 */
internal fun stateDir(context: Context, serial: String) = File(statesRoot(context), serial)

/** The slots that hold a state of the game [serial], in order; none without a serial. */
fun slotStatesFor(context: Context, serial: String?): List<Int> {
    // Without a serial there is no folder to look in, so no slot counts as taken.
    if (serial == null) return emptyList()
    // File.list() gives null when the folder is missing or can't be listed, and orEmpty turns that
    // into no slots. For example, ["slot2.state", "notes.txt", "slot0.state"] becomes [0, 2].
    return stateDir(context, serial).list().orEmpty()
        .mapNotNull { SLOT_FILE.matchEntire(it)?.groupValues?.get(1)?.toInt() }.sorted()
}

/**
 * Copies the state file at [uri] into the running game's first free slot: that slot, or -1 when
 * every slot is taken, -3 while no game runs, -2 when the file can't be read or is empty.
 */
fun importSaveStateToNextFreeSlot(context: Context, uri: Uri): Int {
    // Returns before touching any file when no game is running.
    val serial = NativeApp.getGameSerial() ?: return -3
    val taken = slotStatesFor(context, serial)
    // Takes the lowest index in 0..9 not on disk. Taken [0, 1, 3] gives 2. Files numbered 10 or
    // higher never block an index.
    val slot = (0 until SLOT_COUNT).firstOrNull { it !in taken } ?: return -1
    // runCatching turns a failed open or read into null, as does a null stream. The whole file is
    // read into memory.
    val bytes = runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
    // The free slot is found before the read, so with all ten slots taken the result is -1 even
    // for an unreadable file.
    if (bytes == null || bytes.isEmpty()) return -2
    // mkdirs covers a game with no states yet. Only the read is wrapped in runCatching, so an
    // exception from this write reaches the caller.
    File(stateDir(context, serial).apply { mkdirs() }, "slot$slot.state").writeBytes(bytes)
    return slot
}

/**
 * A null gamePath is how a slot counts as empty, both for enabling a tile and for its "empty"
 * label. A savedAt of zero or less shows no time.
 */
private class StateInfo(val image: Bitmap?, val gamePath: String?, val savedAt: Long)

/**
 * The slots of the running game, to save the game to or load it from; states are imported from a
 * file and deleted here too. [onBack] also runs once a save or load has worked.
 */
@Composable
fun SaveStatePicker(mode: SaveMode, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    /**
     * Counter the slot tiles are keyed on. It goes to the tiles and to the import and delete
     * coroutines.
     */
    val refreshKey = remember { mutableStateOf(0) }
    val deleteMode = remember { mutableStateOf(false) }
    /**
     * Slot waiting for delete confirmation. The dialog below shows while it is non-null.
     */
    val marked = remember { mutableStateOf<Int?>(null) }
    val failure = remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    /**
     * OpenDocument hands back null when the picker is cancelled, and then nothing runs.
     */
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { importState(context, uri, failure, notice, refreshKey) }
    }
    /**
     * Built again only when mode or onBack changes. The tiles get the state holders rather than
     * their values, so they see later changes without a rebuild.
     */
    val tiles = remember(mode, onBack) {
        SaveStatePickerItems(List(SLOT_COUNT) { it }, mode, scope, onBack, refreshKey, deleteMode, marked, failure)
    }
    /**
     * Starts false, so the autosave tile only appears once the IO check answers. The && means Save
     * mode never calls hasAutosaveState.
     */
    val hasAutosave by produceState(false, mode) {
        value = mode == SaveMode.Load && withContext(Dispatchers.IO) { hasAutosaveState() }
    }
    ArmsScreen(
        str(if (mode == SaveMode.Save) "emulation.saveState" else "emulation.loadState"),
        onBack,
        actions = {
            TextButton({ importer.launch(arrayOf("*/*")) }) { Text(str("savestate.importFile")) }
            TextButton({ deleteMode.value = !deleteMode.value }) {
                Text(str(if (deleteMode.value) "action.cancel" else "action.delete"))
            }
        },
    ) {
        // failure holds a key, notice its text.
        failure.value?.let { Text(str(it), Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error) }
        notice.value?.let { Text(it, Modifier.padding(horizontal = 16.dp)) }
        LazyVerticalGrid(GridCells.Adaptive(180.dp), contentPadding = PaddingValues(10.dp)) {
            if (hasAutosave) item { AutosaveTile(scope, onBack) }
            // Slot list is 0 until SLOT_COUNT, so the grid index is the slot number.
            items(SLOT_COUNT) { tiles.invoke(this, it) }
        }
    }
    /**
     * Labels are 1-based: slot 0 asks about "1".
     */
    marked.value?.let { slot ->
        AlertDialog(
            onDismissRequest = { marked.value = null },
            text = { Text(str("savestate.delete.confirm").format(slot + 1)) },
            confirmButton = {
                TextButton({
                    // Clearing both before launching closes the dialog and drops the red borders
                    // at once, without waiting for the delete.
                    marked.value = null
                    deleteMode.value = false
                    scope.launch { deleteSlot(slot, failure, notice, refreshKey) }
                }) { Text(str("action.delete")) }
            },
            dismissButton = { TextButton({ marked.value = null }, content = ComposableSingletonsEmulationMenuScreenKt.cancelButtonLambda) },
        )
    }
}

/**
 * One slot with its frame, game and time. A tap saves or loads it (in delete mode, marks it); a
 * long press asks to delete it. An empty slot only takes a save.
 */
@Composable
fun SlotTile(slot: Int, mode: SaveMode, refreshKey: Int, deleteMode: Boolean, onRequestDelete: (Int) -> Unit, onSelect: (Int) -> Unit) {
    // Null until the IO read finishes. In that time the slot counts as empty: disabled in Load
    // mode, and tappable for a save in Save mode.
    val info by produceState<StateInfo?>(null, slot, refreshKey) {
        value = withContext(Dispatchers.IO) { StateInfo(slotImage(slot), slotGamePath(slot), slotSavedAt(slot)) }
    }
    val filled = info?.gamePath != null
    StateTile(
        str("savestate.slot").format(slot + 1),
        info,
        enabled = filled || (mode == SaveMode.Save && !deleteMode),
        deleteMode = deleteMode,
        onClick = { onSelect(slot) },
        onLongClick = { onRequestDelete(slot) },
    )
}

/** The state the core kept when the game last ended; a tap loads it. */
@Composable
private fun AutosaveTile(scope: CoroutineScope, onBack: () -> Unit) {
    // Not keyed, so it is read once while the tile stays in composition. savedAt 0 keeps the time
    // line hidden.
    val info by produceState<StateInfo?>(null) {
        value = withContext(Dispatchers.IO) { StateInfo(autosaveImage(), autosaveGamePath(), 0L) }
    }
    StateTile(str("savestate.autosave"), info, enabled = true, deleteMode = false, onClick = {
        scope.launch(Dispatchers.IO) { loadAutosaveOnMain(onBack) }
    })
}

/**
 * Draws one tile for both slots and the autosave: a 16:9 frame, the label, then either "empty" or
 * the game's file name and save time.
 */
@Composable
private fun StateTile(label: String, info: StateInfo?, enabled: Boolean, deleteMode: Boolean, onClick: () -> Unit, onLongClick: () -> Unit = {}) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
        border = if (deleteMode) BorderStroke(2.dp, MaterialTheme.colorScheme.error) else null,
        modifier = Modifier.padding(6.dp).combinedClickable(enabled = enabled, onClick = onClick, onLongClick = onLongClick),
    ) {
        Column(Modifier.padding(8.dp)) {
            // The black 16:9 box is drawn even without an image, so empty and filled tiles keep
            // the same height.
            Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black)) {
                info?.image?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxSize()) }
            }
            Text(label, style = MaterialTheme.typography.titleSmall)
            val path = info?.gamePath
            if (path == null) {
                Text(str("savestate.empty"), style = MaterialTheme.typography.labelSmall)
            } else {
                // Shows only the last path segment, so "a/b/game.iso" shows "game.iso", cut with
                // an ellipsis to one line.
                Text(path.substringAfterLast('/'), style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Treated as epoch milliseconds and formatted in the device's short date and time
                // style.
                info.savedAt.takeIf { it > 0 }?.let {
                    Text(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(it)), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
