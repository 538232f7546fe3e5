/*
 * Draws a settings search overlay inside the caller's BoxScope: a dimmed backdrop, a results card
 * and the on-screen keyboard. Visibility, query, selected index and results all live in the shared
 * SettingsSearch state. Each composition reads the query, filters the search index against
 * localized and English text, and writes the resulting list back to SettingsSearch.results.
 * Tapping a row stores its index as the selection before calling activate, and the private row
 * composable draws each entry, highlighting the selected one.
 */
package com.selritix.ui.settingshub

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selritix.i18n.EN
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.navigation.SettingsCategory
import com.selritix.ui.home.LibraryKeyboard

/**
 * Settings search overlay. Renders nothing unless search is visible.
 * Back or a tap on the backdrop closes it.
 */
@Composable
fun SettingsSearchOverlay(scope: BoxScope, gameSpecific: Boolean) {
    // Returning before any remember or effect runs means the cached results and list scroll
    // position leave composition while hidden, so they start fresh on each open.
    if (!SettingsSearch.visible.value) return

    // Recompute on query change, and also when the language changes so results localize.
    val query = SettingsSearch.query.value.trim()
    I18n.current // read reactive locale state for this composable
    // Filtering is case-insensitive and drops General entries for game-specific settings.
    // Duplicates of label plus category are removed, and at most 40 results are kept. Sorting on a
    // Boolean puts prefix matches first and keeps index order otherwise. For the query "sync",
    // "Sync interval" therefore lands ahead of "VSync".
    val results = remember(query, I18n.current, gameSpecific) {
        if (query.isEmpty()) emptyList() else {
            (SETTINGS_SEARCH_INDEX + FRAME_GEN_SEARCH_ENTRIES)
                .asSequence()
                .filter { !gameSpecific || it.category != SettingsCategory.General }
                .mapNotNull { e ->
                    val label = if (e.fromCatalog) I18n.get(e.text) else e.text
                    // Also match the English source text, so entries stay findable
                    // while the UI is in another locale.
                    val en = if (e.fromCatalog) EN[e.text] ?: "" else e.text
                    // The shown label is always the localized one, even when only the English text
                    // matched.
                    if (label.contains(query, true) || en.contains(query, true))
                        SettingsSearch.Result(label, e.category)
                    else null
                }
                .distinctBy { it.label + "\u0000" + it.category }
                .sortedByDescending { it.label.startsWith(query, true) }
                .take(40)
                .toList()
        }
    }
    // Publishing in SideEffect runs only after a composition is applied, so the shared list never
    // holds results from a discarded composition.
    SideEffect { SettingsSearch.results = results }

    // This clamps the shared index without writing it back. For example, with 3 results an index
    // of 5 shows as 2. With no results the upper bound is forced to 0, so coerceIn never gets a
    // range whose end is below its start.
    val selected = SettingsSearch.selected.intValue.coerceIn(0, (results.size - 1).coerceAtLeast(0))
    val listState = rememberLazyListState()
    // This re-runs when the selection or result count changes. runCatching stops an exception
    // thrown by the scroll, such as cancellation when the keys change mid-animation, from
    // propagating.
    LaunchedEffect(selected, results.size) {
        if (results.isNotEmpty()) runCatching { listState.animateScrollToItem(selected) }
    }

    // Back closes search.
    BackHandler(enabled = true) { SettingsSearch.close() }

    // Tap-outside backdrop.
    val backdropSource = remember { MutableInteractionSource() }
    // The backdrop is drawn before the card, so the card sits above it and takes its own taps. A
    // null indication shows no ripple on the backdrop.
    Box(
        modifier = with(scope) { Modifier.matchParentSize() }
            .background(Color.Black.copy(alpha = 0.55f))
            .clickable(interactionSource = backdropSource, indication = null) { SettingsSearch.close() }
    )

    // The card is capped at 300dp tall, so a long result list scrolls inside it.
    Surface(
        modifier = with(scope) { Modifier.align(Alignment.TopCenter) }
            .fillMaxWidth()
            .padding(start = 10.dp, top = 70.dp, end = 10.dp)
            .heightIn(max = 300.dp),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 0.dp,
        shadowElevation = 14.dp,
    ) {
        // Because the query was trimmed, isBlank here is the same as empty, and that case shows
        // the placeholder instead of the no-results text.
        if (results.isEmpty()) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = if (query.isBlank()) str("settings.search.placeholder")
                    else str("settings.search.noResults"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Surface(
                    onClick = { SettingsSearch.close() },
                    modifier = Modifier.padding(top = 12.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    shape = RoundedCornerShape(12.dp),
                ) {
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.padding(8.dp),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                itemsIndexed(results) { i, result ->
                    SettingsSearchRow(result = result, active = i == selected) {
                        // The index must be stored before activate is called, so activation sees
                        // the tapped row rather than the keyboard-selected one.
                        SettingsSearch.selected.intValue = i
                        SettingsSearch.activate()
                    }
                }
            }
        }
    }
    // On-screen keyboard overlay.
    LibraryKeyboard.Overlay(scope)
}

/**
 * Draws one result as a clickable card. The active row uses the primary colors and a bold label,
 * and the label is cut to one ellipsized line above its category title.
 */
@Composable
private fun SettingsSearchRow(result: SettingsSearch.Result, active: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
        contentColor = if (active) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp)) {
            Text(
                text = result.label,
                fontSize = 16.sp,
                fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = categoryTitle(result.category),
                fontSize = 12.sp,
                color = if (active) MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.85f)
                        else MaterialTheme.colorScheme.primary,
            )
        }
    }
}
