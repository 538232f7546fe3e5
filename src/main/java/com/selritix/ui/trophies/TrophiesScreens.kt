/*
 * Shows one card per game from the view model's state, or a spinner while loading, or a note when
 * there are none. Two chips above the list flip the hidden-trophies setting and the current-game
 * filter. The open card is held here as a single game id, not in the view model, so at most one
 * card is open at a time.
 */
package com.selritix.ui.trophies

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

/**
 * The trophies of every game the core keeps them for, or of the game being played only; a game's
 * card opens to its trophies, hidden ones (not yet won) only when shown.
 */
@Composable
fun TrophiesScreen(onBack: () -> Unit) {
    val viewModel: TrophiesViewModel = viewModel()
    val state = viewModel.state.value
    // Null means every card is closed. It lives only as long as this screen stays in composition.
    val open = remember { mutableStateOf<String?>(null) }
    // Runs once, when the screen first composes, with the filter as it stood then. Later filter
    // changes reload through the chip's own refresh call.
    LaunchedEffect(Unit) { viewModel.refresh(state.currentGameOnly) }
    ArmsScreen(str("nav.trophies"), onBack) {
        Row(Modifier.padding(horizontal = 16.dp)) {
            FilterChip(state.showHidden, { ShowHiddenRef(viewModel)(!state.showHidden) }, { Text(str("trophies.showHidden")) })
            FilterChip(state.currentGameOnly, { viewModel.refresh(!state.currentGameOnly) }, { Text(str("trophies.currentGame")) }, Modifier.padding(start = 8.dp))
        }
        when {
            // Loading is checked first, so the list stays hidden while it is true even if games
            // are already in the state.
            state.loading -> CircularProgressIndicator(Modifier.padding(16.dp))
            state.games.isEmpty() -> Text(str("trophies.none"), Modifier.padding(16.dp))
            else -> LazyColumn {
                // Keying by game id ties each row to its game when the list changes. Ids must be
                // unique, since LazyColumn throws on a repeated key.
                itemsIndexed(state.games, key = { _, game -> game.id }) { index, game ->
                    val toggle = { open.value = if (open.value == game.id) null else game.id }
                    // Index and count let the card draw a divider below every game but the last:
                    // with 3 games, indices 0 and 1 get one and index 2 does not.
                    Box(content = GameCardContent(state, open.value == game.id, index, state.games.size, toggle, viewModel) as @Composable BoxScope.() -> Unit)
                }
            }
        }
    }
}
