/*
 * Shows the settings hub: a scrollable tab row of the categories allowed in the current context
 * and, under it, the chosen category's content. The section list is filtered once per game. The
 * chosen category lives in a SettingsUiState that is rebuilt whenever the requested category or
 * the game changes. Tabs and search results both go through the same open lambda, so picking About
 * hands off to onAbout instead of switching tabs. The search overlay is drawn last in the outer
 * Box, so it sits on top of the screen.
 */
package com.selritix.ui.settingshub

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritix.GameInfo
import com.selritix.i18n.str
import com.selritix.navigation.SettingsCategory
import com.selritix.ui.common.ArmsScreen
import com.selritix.ui.controls.ControllerSection
import com.selritix.ui.settings.AppTab
import com.selritix.ui.settings.CoreSettingsTab
import com.selritix.ui.settings.PadTab
import com.selritix.ui.settings.SkinsTab
import com.selritix.ui.settings.PerformanceTab
import com.selritix.ui.settings.RendererTab
import com.selritix.ui.mods.ModsTab
import com.selritix.ui.patches.Ps3PatchesTab
import com.selritix.ui.settings.InfoTab
import com.selritix.ui.settings.NetworkTab

/**
 * The settings hub: a tab per category and the chosen category's content. With a [game], only the
 * per-game categories show (General and About are the app's own); without one, Info is left out.
 */
@Composable
fun SettingsScreen(category: SettingsCategory, game: GameInfo?, onBack: () -> Unit, onAbout: () -> Unit) {
    // Remembered per game: without a game Info is dropped, since its content needs one; with a
    // game, General and About are dropped.
    val sections = remember(game) {
        SETTINGS_SECTIONS.filter {
            if (game == null) it.category != SettingsCategory.Info
            else it.category != SettingsCategory.General && it.category != SettingsCategory.About
        }
    }
    // Rebuilt when the requested category or the game changes. A category that the filter removed
    // falls back to the first section: with no game that is General, with a game it is Info.
    var state by remember(category, game) {
        mutableStateOf(SettingsUiState(sections.firstOrNull { it.category == category }?.category ?: sections.first().category, game))
    }
    // Shared by the tabs and the search; About is handed to onAbout instead of becoming the shown
    // category.
    val open = { picked: SettingsCategory ->
        if (picked == SettingsCategory.About) onAbout() else state = state.copy(category = picked)
    }
    // Resolved during composition, so the click handler passes a ready string to the search.
    val placeholder = str("settings.search.placeholder")
    Box(Modifier.fillMaxSize()) {
        ArmsScreen(game?.title ?: str("nav.settings"), onBack, actions = {
            IconButton(onClick = { SettingsSearch.open(placeholder, open) }) {
                Icon(Icons.Filled.Search, contentDescription = str("action.search"))
            }
        }) {
            // The tabs follow the order of SETTINGS_SECTIONS, minus the categories filtered out
            // above.
            ScrollableTabRow(selectedTabIndex = sections.indexOfFirst { it.category == state.category }, edgePadding = 8.dp) {
                sections.forEach { section ->
                    Tab(
                        selected = section.category == state.category,
                        onClick = { open(section.category) },
                        text = { Text(str(section.titleKey)) },
                        icon = { Text(section.glyph) },
                    )
                }
            }
            // The weight gives the category content the space left under the tab row.
            Box(Modifier.weight(1f)) { CategoryContent(state) }
        }
        // Drawn after the screen in the same Box, so it lies on top; gameSpecific tells it whether
        // a game is open.
        SettingsSearchOverlay(this, gameSpecific = game != null)
    }
}

/** Each category's content; a category whose content is not here yet shows its title. */
@Composable
private fun CategoryContent(state: SettingsUiState) = when (state.category) {
    SettingsCategory.General -> AppTab()
    // Controls and Hotkeys share PadTab, each with its own list of controller sections.
    SettingsCategory.Controls -> PadTab(state.game, listOf(ControllerSection.Buttons, ControllerSection.Motion))
    SettingsCategory.Hotkeys -> PadTab(state.game, listOf(ControllerSection.Hotkeys))
    SettingsCategory.Skins -> SkinsTab(state.game)
    SettingsCategory.Performance -> PerformanceTab(state.game)
    SettingsCategory.Graphics -> RendererTab(state.game)
    // With no game nothing is drawn here, though the filter above already hides Info in that case.
    SettingsCategory.Info -> state.game?.let { InfoTab(it) }
    SettingsCategory.Network -> NetworkTab()
    SettingsCategory.Patches -> Ps3PatchesTab(state.game)
    SettingsCategory.Mods -> ModsTab(state.game)
    // These three share CoreSettingsTab, which is told which category to show.
    SettingsCategory.Audio, SettingsCategory.OnScreen, SettingsCategory.Advanced -> CoreSettingsTab(state.game, state.category)
    else -> Text(categoryTitle(state.category), Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
}
