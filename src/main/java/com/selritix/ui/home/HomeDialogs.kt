/*
 * Draws the library's pop-ups: a game's menu, the dialogs that create, rename or delete a
 * category, and the background viewer and picker sheet. Each dialog is shown while its caller
 * holds some state, and it hands control back through an onDismiss callback. Category changes go
 * straight to GameCategories. Backgrounds go through LibraryBackground: BackgroundViewer loads the
 * saved choice into its current value and draws it, and the sheet's tiles select into that value
 * or remove kept entries. The sheet keeps its own snapshot of the kept list and reloads it after a
 * pick or a removal. BackgroundTile is the tile used for the default background, the kept ones and
 * the add button alike.
 */
package com.selritix.ui.home

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

import com.selritix.GameCategories
import com.selritix.GameInfo
import com.selritix.i18n.str
import com.selritix.navigation.AppRoute
import com.selritix.navigation.UiNavigator
import com.selritix.ui.emulation.launchToLoadState

import kotlinx.coroutines.launch

/**
 * Source of the fixed composable labels, titles, glyphs and the default background picture that
 * the dialogs below pass as button content and slots.
 */
private val singletons = `ComposableSingletons$HomeScreenKt`

/** The menu of one game: play it, open its settings, put it in or out of categories. */
@Composable
internal fun GameMenu(
    game: GameInfo,
    viewModel: HomeViewModel,
    onSettings: (GameInfo) -> Unit,
    onNewCategory: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered per view model and game, so one launch action survives recomposition until either
    // of them changes; the Play entry calls it after dismissing.
    val launch = remember(viewModel, game) { LaunchGameAction(viewModel, game) }
    val context = LocalContext.current
    // Starts false, so the load-state entry stays hidden until loadHasStates, run in the
    // producer's scope and restarted when the game changes, sets the value.
    val hasStates by produceState(false, game) { loadHasStates(context, game) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss, content = singletons.menuCancelLabel) },
        title = { Text(game.title) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Every entry dismisses the menu first and then acts, so the menu is gone before
                // the game starts or another screen opens.
                TextButton(onClick = { onDismiss(); launch() }) { Text(str("games.play")) }
                // Shown only once hasStates is true; this entry starts through launchToLoadState
                // with the game, not through the remembered launch action.
                if (hasStates) TextButton(onClick = { onDismiss(); launchToLoadState(game) }) { Text(str("emulation.loadState")) }
                TextButton(onClick = { onDismiss(); onSettings(game) }) { Text(str("games.settings")) }
                // The saves entry opens its screen through UiNavigator with a route for this game
                // rather than through a callback.
                TextButton(onClick = { onDismiss(); UiNavigator.navigate(AppRoute.SaveManager(game)) }) { Text(str("nav.saves")) }
                // Categories hold serials: a game without one can't be put in any.
                if (game.serial != null) {
                    // The names of the categories this serial belongs to; each row below is
                    // checked when its name is in this collection.
                    val member = GameCategories.categoriesFor(game.serial)
                    GameCategories.names().forEach { name ->
                        Row(
                            Modifier.fillMaxWidth().toggleable(name in member) { GameCategories.setMembership(game.serial, name, it) },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // onCheckedChange is null because the whole row is toggleable, so a
                            // tap anywhere on the row, the box included, flips the membership
                            // once.
                            Checkbox(checked = name in member, onCheckedChange = null)
                            Text(name)
                        }
                    }
                    // Dismisses the menu before the caller is told to open the new-category dialog
                    // for this game.
                    TextButton(onClick = { onDismiss(); onNewCategory() }) { Text(str("games.categories.new")) }
                }
            }
        },
    )
}

/** Asks for a name, then creates that category with [game] in it. */
@Composable
internal fun NewCategoryDialog(game: GameInfo, onDismiss: () -> Unit) {
    // Starts empty each time the dialog enters composition, and the text field writes every
    // keystroke into it.
    val name = remember { mutableStateOf("") }
    // Add first creates the typed name and then puts the game's serial in it, so the category
    // exists before the game joins it; then the dialog closes.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    GameCategories.create(name.value)
                    GameCategories.setMembership(game.serial, name.value, true)
                    onDismiss()
                },
                content = singletons.addCategoryLabel,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = singletons.cancelLabel) },
        title = singletons.newCategoryTitle,
        text = { OutlinedTextField(name.value, { name.value = it }, singleLine = true) },
    )
}

/** Renames [category] (onto another one, which merges them), or deletes it once that is confirmed. */
@Composable
internal fun CategoryDialog(category: String, onDismiss: () -> Unit) {
    // Keyed on category, so if the dialog is shown for another category, the field restarts with
    // that category's name.
    val name = remember(category) { mutableStateOf(category) }
    val deleting = remember(category) { mutableStateOf(false) }
    // Once Delete is tapped, this call site shows the delete confirmation in place of the rename
    // dialog, and the return keeps the rename dialog from being drawn as well.
    if (deleting.value) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = { GameCategories.delete(category); onDismiss() }, content = singletons.confirmDeleteLabel)
            },
            dismissButton = { TextButton(onClick = onDismiss, content = singletons.cancelLabel) },
            title = singletons.deleteCategoryTitle,
            text = { Text(category) },
        )
        return
    }
    // OK renames the category to whatever the field holds. The dismiss slot holds two buttons:
    // Delete switches to the confirmation above, and Cancel only closes.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { GameCategories.rename(category, name.value); onDismiss() }, content = singletons.renameOkLabel)
        },
        dismissButton = {
            TextButton(onClick = { deleting.value = true }, content = singletons.deleteCategoryLabel)
            TextButton(onClick = onDismiss, content = singletons.renameCancelLabel)
        },
        title = singletons.renameCategoryTitle,
        text = { OutlinedTextField(name.value, { name.value = it }, singleLine = true) },
    )
}

/** What the library shows behind it: the selected background, else the default picture. */
@Composable
internal fun BackgroundViewer() {
    val context = LocalContext.current
    // The selection of an earlier run is read when the library is shown.
    DisposableEffect(context) {
        // Runs when the viewer enters composition and again if the context changes, writing
        // loadSavedBackground's result into the shared current value.
        LibraryBackground.current.value = loadSavedBackground(context)
        NothingToDispose()
    }
    val saved = LibraryBackground.current.value
    // A null current value draws the default background; otherwise the saved picture fills the
    // screen, cropped so it keeps its aspect ratio.
    if (saved == null) singletons.defaultBackground()
    else AsyncImage(model = saved.picture, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    // Dims the picture so that the library's text stays readable on it.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background.copy(alpha = 0.6f)))
}

/**
 * The default background and the kept ones: a tap selects one, a long press asks to remove it,
 * and + picks a picture or a theme file with the system picker.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BackgroundSheet(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A snapshot of the kept backgrounds, taken when the sheet opens; it is reread after a pick
    // and after a removal so the grid shows the change.
    val kept = remember { mutableStateOf(LibraryBackground.list(context)) }
    // True while the explanation that comes before the system picker is shown.
    val themeInfo = remember { mutableStateOf(false) }
    // The kept background whose removal awaits confirmation, or null when none does.
    val removing = remember { mutableStateOf<LibraryBackground.Saved?>(null) }
    // GetContent returns null when the picker is left without a choice, and then nothing is
    // applied; otherwise the pick is applied in the sheet's coroutine scope, and the list is
    // reread after that finishes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            applyPickedBackground(context, uri)
            kept.value = LibraryBackground.list(context)
        }
    }
    // Compared with each kept tile to decide which one is outlined; null means the default tile is
    // the selected one.
    val current = LibraryBackground.current.value
    ModalBottomSheet(onDismissRequest = onDismiss) {
        LazyVerticalGrid(
            columns = GridCells.Adaptive(140.dp),
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The default tile is selected when nothing is current; a tap selects null, and its
            // long press does nothing.
            item {
                BackgroundTile(str("games.background.default"), current == null, { LibraryBackground.select(null) }, {}, singletons.defaultBackground)
            }
            val items = kept.value
            // One content lambda serves every kept tile: it gets the list, the current choice, the
            // select function, and a long-press handler that queues the tile for removal.
            val tile = BackgroundItemContent(items, current, LibraryBackground::select) { removing.value = it }
            // Tiles are keyed by their folder path, so they keep their identity when the list is
            // reread; each one spans a single column.
            items(
                items.size,
                key = BackgroundItemKey({ it.folder.path }, items),
                span = BackgroundItemSpan({ _, _ -> GridItemSpan(1) }, items),
                contentType = BackgroundContentType(NoContentType, items),
            ) { tile(this, it) }
            // The last tile is the add button: it has no name, and its tap first shows the
            // explanation, whose OK opens the picker for any file type.
            item { BackgroundTile("", false, { themeInfo.value = true }, {}, singletons.addBackgroundGlyph) }
        }
    }
    if (themeInfo.value) {
        // Closing the explanation in any way other than OK leaves the picker unopened.
        AlertDialog(
            onDismissRequest = { themeInfo.value = false },
            confirmButton = {
                TextButton(onClick = { themeInfo.value = false; picker.launch("*/*") }, content = singletons.themeInfoOkLabel)
            },
            title = singletons.themeInfoTitle,
            text = singletons.themeInfoText,
        )
    }
    // Shown while a background is queued for removal: confirming removes it, rereads the kept list
    // so its tile disappears, and closes; cancel or a tap outside only closes.
    removing.value?.let { saved ->
        AlertDialog(
            onDismissRequest = { removing.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        LibraryBackground.remove(saved)
                        kept.value = LibraryBackground.list(context)
                        removing.value = null
                    },
                    content = singletons.removeBackgroundLabel,
                )
            },
            dismissButton = { TextButton(onClick = { removing.value = null }, content = singletons.cancelLabel) },
            title = { Text(saved.name) },
        )
    }
}

/** A background's picture with its name under it, outlined when selected. */
@Composable
fun BackgroundTile(name: String, selected: Boolean, onClick: () -> Unit, onLongClick: () -> Unit, content: @Composable () -> Unit) {
    val shape = RoundedCornerShape(10.dp)
    val outline = if (selected) Modifier.border(3.dp, MaterialTheme.colorScheme.primary, shape) else Modifier
    // The semantics mark the tile as selected for accessibility services, and combinedClickable
    // gives it a tap and a long press over the picture and the name together.
    Column(
        Modifier.semantics { this.selected = selected }.combinedClickable(onClick = onClick, onLongClick = onLongClick),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Pictures are framed at 16:9 on the surface-variant color; the outline comes after the
        // clip, so it follows the same rounded corners.
        Box(
            Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(shape).background(MaterialTheme.colorScheme.surfaceVariant).then(outline),
            contentAlignment = Alignment.Center,
        ) { content() }
        // Long names are cut to one line with an ellipsis; the add tile passes an empty name.
        Text(name, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium)
    }
}
