/*
 * Shows the save manager as a grid of save tiles grouped under headings, with refresh and back-up
 * actions in the top bar. SaveManagerViewModel owns the state; the screen hands it the game and
 * refreshes whenever the game changes, then splits state.saves into headings and tiles that the
 * grid reaches by index.
 */
package com.selritix.ui.saves

import android.text.format.Formatter
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.GameInfo
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen
import java.text.DateFormat
import java.util.Date

/** The save data and then the save states of every game, or of [game] alone when given; all of them can be backed up. */
@Composable
fun SaveManagerScreen(onBack: () -> Unit, game: GameInfo?) {
    // viewModel() gives the same instance on recomposition, so the state survives it.
    val viewModel: SaveManagerViewModel = viewModel()
    val state = viewModel.state.value
    // The game is set before refresh, which reads it.
    LaunchedEffect(game) {
        viewModel.game = game
        viewModel.refresh()
    }
    // A null slot marks save data; headings appear only for non-empty groups, so two folders and
    // no states give a heading and two saves.
    val entries = remember(state.saves) {
        val (data, states) = state.saves.partition { it.slot == null }
        listOf("app.savedata" to data, "saves.states" to states).filter { it.second.isNotEmpty() }
            .flatMap { (key, saves) -> listOf(Entry.Heading(key)) + saves.map(Entry::Save) }
    }
    ArmsScreen(
        state.gameTitle?.let { str("nav.saves") + " · " + it } ?: str("nav.saves"),
        onBack,
        actions = {
            TextButton(refreshAction(viewModel)) { Text(str("action.refresh")) }
            TextButton(backupAllAction(viewModel), enabled = state.saves.isNotEmpty()) { Text(str("saves.backUp")) }
        },
    ) {
        // The spinner wins while loading, and the empty text shows only once nothing was found.
        when {
            state.loading -> CircularProgressIndicator(Modifier.padding(16.dp))
            entries.isEmpty() -> Text(str("saves.none"), Modifier.padding(16.dp))
            else -> LazyVerticalGrid(GridCells.Adaptive(200.dp), contentPadding = PaddingValues(10.dp)) {
                // Headings span the whole line and saves take one cell each, in columns at least
                // 200 dp wide.
                items(
                    entries.size,
                    ItemKeyLookup(Entry::key, entries),
                    ItemSpanLookup({ GridItemSpan(if (it is Entry.Heading) maxLineSpan else 1) }, entries),
                    ItemContentTypeLookup(NoContentType, entries),
                ) { index ->
                    when (val entry = entries[index]) {
                        is Entry.Heading -> Text(str(entry.titleKey), Modifier.padding(6.dp), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium)
                        is Entry.Save -> SaveTile(entry.item)
                    }
                }
            }
        }
    }
    (state.message ?: state.error)?.let { text ->
        AlertDialog(
            onDismissRequest = dismissMessageAction(viewModel),
            text = { Text(text) },
            confirmButton = { TextButton(dismissMessageAction(viewModel)) { Text(str("action.ok")) } },
        )
    }
}

/** A save's game, its folder or slot, its size and when it was written. */
@Composable
private fun SaveTile(save: SaveStateItem) {
    val context = LocalContext.current
    Surface(Modifier.padding(6.dp), RoundedCornerShape(12.dp), MaterialTheme.colorScheme.surfaceVariant) {
        Column(Modifier.padding(10.dp)) {
            Text(save.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Slots are zero-based and shown one higher, so slot 0 reads as 1; save-data folders
            // show their folder name.
            Text(save.slot?.let { str("savestate.slot").format(it + 1) } ?: save.file.name, style = MaterialTheme.typography.labelMedium)
            // The date uses short date and time formats of the default locale.
            val date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(save.modified))
            Text(Formatter.formatShortFileSize(context, save.bytes) + " · " + date, style = MaterialTheme.typography.labelSmall)
        }
    }
}
