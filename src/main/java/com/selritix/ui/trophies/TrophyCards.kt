package com.selritix.ui.trophies

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.selritix.data.trophies.TrophyRepository

// The Box content of one game's card in TrophiesScreen, which GameCardContent hands on. The
// composable body runs in the caller's composer, as the Compose compiler wraps it (a
// ComposableLambda).
fun gameCardContent(state: TrophiesUiState, open: Boolean, index: Int, count: Int, onClick: () -> Unit, viewModel: TrophiesViewModel, scope: BoxScope, composer: Composer?, changed: Int) {
    val content: @Composable BoxScope.() -> Unit = { GameCard(state.games[index], open, index < count - 1, onClick, viewModel) }
    (content as ComposableLambda).invoke(scope, composer!!, changed)
}

/** A game's title and how many of its trophies are won; open, its visible trophies. */
@Composable
private fun GameCard(game: TrophyRepository.Game, open: Boolean, divider: Boolean, onClick: () -> Unit, viewModel: TrophiesViewModel) {
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(game.title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            Text("${game.trophies.count { it.unlocked }} / ${game.trophies.size}")
        }
        if (open) viewModel.visibleTrophies(game).forEach { TrophyRow(it) }
        if (divider) HorizontalDivider()
    }
}

/** Bronze, silver, gold, platinum. */
private val GRADES = mapOf("B" to Color(0xFFB0703A), "S" to Color(0xFFB8BEC6), "G" to Color(0xFFE3B938), "P" to Color(0xFF8FB8E0))

/** A trophy with its grade's colour; one not yet won is dimmed. */
@Composable
private fun TrophyRow(trophy: TrophyRepository.Trophy) {
    Row(Modifier.padding(horizontal = 24.dp, vertical = 6.dp).alpha(if (trophy.unlocked) 1f else 0.5f), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(14.dp).background(GRADES[trophy.grade] ?: Color.Gray, CircleShape))
        Column(Modifier.padding(start = 12.dp)) {
            Text(trophy.name, style = MaterialTheme.typography.bodyLarge)
            Text(trophy.detail, style = MaterialTheme.typography.bodySmall)
        }
    }
}
