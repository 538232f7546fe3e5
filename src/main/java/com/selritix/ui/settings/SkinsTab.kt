/*
 * Builds the Skins settings screen, where the touch-control skin is chosen either for every game
 * or, once the per-game switch is on, for one game's serial. A refresh counter is bumped after
 * every change, and the remembered per-game flag, active skin and installed list are keyed on it,
 * so each change makes them be read again from ControllerSkinStore. Imports, remote browsing and
 * installs run in the composition's coroutine scope. They report through the shared busy, status,
 * loadingRemote and installing states, which also disable the matching buttons while work runs.
 * SkinRow draws every entry, with a radio mark only on the skins that can be chosen.
 */
package com.selritix.ui.settings

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.selritix.ControllerSkinStore
import com.selritix.GameInfo
import com.selritix.SkinRepo
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import kotlinx.coroutines.launch

/** An import from a zip or a folder ([source]) has ended: the new skin [imported] becomes the one of [editSerial]. */
internal fun onSkinImported(
    busy: MutableState<Boolean>,
    ctx: Context,
    editSerial: String,
    refresh: MutableIntState,
    status: MutableState<String>,
    imported: String?,
    source: String,
) {
    // Cleared first, so the import buttons come back on even when nothing was imported.
    busy.value = false
    // A null result means the source gave no skin; source is formatted into the message.
    if (imported == null) {
        status.value = I18n.get("skins.status.noImages").format(source)
        return
    }
    // The new skin becomes active in editSerial's scope: the game's own serial when the per-game
    // switch is on, the empty serial otherwise.
    ControllerSkinStore.setActive(ctx, imported, editSerial)
    // Bumping the counter recomputes every remember keyed on it in SkinsTab, so the new skin shows
    // in the list and as selected.
    refresh.intValue++
    status.value = I18n.get("skins.status.importedAndSelected")
}

/**
 * The Skins category: the skin of the touch controls, for every game or, with the per-game switch,
 * for [game]; built-in and imported skins, imports, and the online catalogue.
 */
@Composable
fun SkinsTab(game: GameInfo?) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Change counter: each change to the store bumps it, and perGame, active and installed are
    // remembered against it, so they are read again on the next composition.
    val refresh = remember { mutableIntStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf("") }
    // Remote skins from the last browse; empty until Browse is pressed.
    val remote = remember { mutableStateOf(emptyList<SkinRepo.RemoteSkin>()) }
    val loadingRemote = remember { mutableStateOf(false) }
    // Id of the remote skin being installed, or null; while it is set, every Install button is
    // disabled.
    val installing = remember { mutableStateOf<String?>(null) }
    // Empty when there is no game, which also hides the per-game switch below.
    val serial = game?.serial.orEmpty()
    val perGame = remember(refresh.intValue) { ControllerSkinStore.hasGameOverride(serial) }
    // The scope that every choice here edits. Example: a game with serial S and an override gives
    // editSerial S; without an override, or without a game, it is the empty serial, so choices
    // apply to every game.
    val editSerial = if (perGame) serial else ""
    val active = remember(refresh.intValue) { ControllerSkinStore.activeForScope(ctx, editSerial) }
    val installed = remember(refresh.intValue) { ControllerSkinStore.list(ctx) }
    // The picker hands back null when the user cancels, and then nothing happens.
    val pickZip = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // Set before the coroutine starts, so the import buttons are disabled at once and a
            // second import cannot begin meanwhile.
            busy.value = true
            scope.launch { importSkinFromZip(ctx, uri, busy, editSerial, refresh, status) }
        }
    }
    val pickFolder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            busy.value = true
            scope.launch { importSkinFromFolder(ctx, uri, busy, editSerial, refresh, status) }
        }
    }
    // A null id selects no skin; the counter bump makes the radio marks follow.
    val choose = { id: String? -> ControllerSkinStore.setActive(ctx, id, editSerial); refresh.intValue++ }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A per-game scope needs a serial, so the switch only shows for a game.
        if (serial.isNotEmpty()) {
            SwitchRow(perGame, { on ->
                // The game starts from the skin every game has.
                if (on) ControllerSkinStore.setActive(ctx, ControllerSkinStore.activeForScope(ctx, null), serial)
                else ControllerSkinStore.clearGameOverride(ctx, serial)
                // perGame is remembered against the counter, so this flips the switch and moves
                // editSerial to the new scope.
                refresh.intValue++
            }) { Text(str("skins.perGame.label")) }
        }
        // Selected when no skin is active in the edited scope.
        SkinRow(str("skins.none"), null, selected = active == null, onClick = { choose(null) })
        // Each built-in preview is remembered per skin, so it is loaded once and not on every
        // recomposition.
        ControllerSkinStore.BUILTIN.forEach { skin ->
            val preview = remember(skin) { ControllerSkinStore.builtinPreview(ctx, skin) }
            SkinRow(skin.name, preview, skin.author, active == skin.id, { choose(skin.id) })
        }
        // Imported skins have no preview here and carry a delete button; deleting bumps the
        // counter so the list is read again.
        installed.forEach { skin ->
            SkinRow(skin.name, null, selected = active == skin.id, onClick = { choose(skin.id) }) {
                OutlinedButton({ ControllerSkinStore.delete(ctx, skin.id); refresh.intValue++ }) { Text(str("action.delete")) }
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both imports are disabled while busy; the zip picker only offers application/zip
            // documents.
            OutlinedButton({ pickZip.launch(arrayOf("application/zip")) }, enabled = !busy.value) { Text(str("skins.importZip")) }
            OutlinedButton({ pickFolder.launch(null) }, enabled = !busy.value) { Text(str("skins.importFolder")) }
            // Browse depends only on its own flag, so it can run while an import is busy.
            OutlinedButton({
                loadingRemote.value = true
                // loadingRemote is set before launching, so the button cannot start a second
                // fetch.
                scope.launch { refreshRemoteSkins(remote, loadingRemote, status) }
            }, enabled = !loadingRemote.value) { Text(str("skins.browse")) }
        }
        // Imports, browsing and installs all write this one state, so the newest message replaces
        // the last.
        if (status.value.isNotEmpty()) Text(status.value, color = MaterialTheme.colorScheme.primary)
        // Each remote row starts without a preview; produceState keyed on the skin fills it in
        // when loadSkinPreview returns. These rows pass no selected mark, so they have no radio
        // button and a tap does not choose them.
        remote.value.forEach { skin ->
            val preview by produceState<ImageBitmap?>(null, skin) { value = loadSkinPreview(ctx, skin) }
            SkinRow(skin.name, preview, skin.author) {
                OutlinedButton({
                    installing.value = skin.id
                    // The install gets the editSerial in force when the button was pressed.
                    scope.launch { installSkin(installing, ctx, editSerial, refresh, status, skin) }
                }, enabled = installing.value == null) { Text(str("skins.install")) }
            }
        }
    }
}

/** A skin: its preview, name and [detail]; chosen by a tap when it has a [selected] mark. */
@Composable
private fun SkinRow(
    name: String,
    preview: ImageBitmap?,
    detail: String = "",
    selected: Boolean? = null,
    onClick: () -> Unit = {},
    trailing: @Composable () -> Unit = {},
) = Row(
    Modifier.fillMaxWidth().then(if (selected != null) Modifier.selectable(selected, onClick = onClick) else Modifier),
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    // The radio has no click of its own; the row's selectable modifier takes the tap, so the whole
    // row selects.
    if (selected != null) RadioButton(selected, onClick = null)
    // A fixed 48 dp box keeps names aligned when a skin has no preview.
    Box(Modifier.size(48.dp)) { preview?.let { Image(it, name, Modifier.fillMaxSize()) } }
    // The weight lets the text take the free width and pushes the trailing content to the end.
    Column(Modifier.weight(1f)) {
        Text(name)
        if (detail.isNotEmpty()) Text(detail, style = MaterialTheme.typography.bodySmall)
    }
    trailing()
}
