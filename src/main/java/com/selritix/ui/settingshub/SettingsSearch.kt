package com.selritix.ui.settingshub

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.selritix.i18n.I18n
import com.selritix.navigation.SettingsCategory
import com.selritix.ui.home.LibraryKeyboard

/** One setting the search finds: [text] is a string key when it comes from the catalogue, else shown as is. */
data class SettingsSearchEntry(
    val text: String,
    val fromCatalog: Boolean,
    val category: SettingsCategory,
)

/** The frame generation note of the Performance category. */
internal val FRAME_GEN_SEARCH_ENTRIES: List<SettingsSearchEntry> = listOf(
    SettingsSearchEntry("perf.framegenPlay.note", fromCatalog = true, category = SettingsCategory.Performance),
)

/** The hub's categories in the order shown, each with its title key and glyph. */
internal val SETTINGS_SECTIONS: List<SettingsSection> = listOf(
    SettingsSection(SettingsCategory.General, "settings.category.general", "⚙"),
    SettingsSection(SettingsCategory.Info, "settings.category.info", "ⓘ"),
    SettingsSection(SettingsCategory.Performance, "settings.category.performance", "⚡"),
    SettingsSection(SettingsCategory.Graphics, "settings.category.graphics", "▣"),
    SettingsSection(SettingsCategory.Audio, "settings.category.audio", "♪"),
    SettingsSection(SettingsCategory.Controls, "settings.category.controls", "✜"),
    SettingsSection(SettingsCategory.Hotkeys, "settings.category.hotkeys", "⌨"),
    SettingsSection(SettingsCategory.Network, "settings.category.network", "⇄"),
    SettingsSection(SettingsCategory.OnScreen, "settings.category.onScreen", "◉"),
    SettingsSection(SettingsCategory.Skins, "settings.category.skins", "✎"),
    SettingsSection(SettingsCategory.Advanced, "settings.category.advanced", "⚒"),
    SettingsSection(SettingsCategory.Patches, "settings.category.patches", "✚"),
    SettingsSection(SettingsCategory.Mods, "settings.category.mods", "❖"),
    SettingsSection(SettingsCategory.About, "nav.about", "ⓘ"),
)

fun categoryTitle(category: SettingsCategory): String =
    I18n.get(SETTINGS_SECTIONS.first { it.category == category }.titleKey)

/** The settings search: open while [visible], the typed [query], and the [results] shown for it. */
object SettingsSearch {
    data class Result(val label: String, val category: SettingsCategory)

    val visible: MutableState<Boolean> = mutableStateOf(false)
    val query: MutableState<String> = mutableStateOf("")

    /** What the overlay shows, in its order; [selected] indexes it. */
    var results: List<Result> = emptyList()
    val selected: MutableIntState = mutableIntStateOf(0)

    private var onPick: (SettingsCategory) -> Unit = {}

    /** Opens the search with the library keyboard; a result activated goes to [onPick]. */
    fun open(placeholder: String, onPick: (SettingsCategory) -> Unit) {
        this.onPick = onPick
        query.value = ""
        selected.intValue = 0
        visible.value = true
        LibraryKeyboard.open("", placeholder) {
            query.value = it
            selected.intValue = 0
        }
    }

    fun close() {
        visible.value = false
        LibraryKeyboard.close()
    }

    /** Opens the category of the selected result. */
    fun activate() {
        val result = results.getOrNull(selected.intValue) ?: return
        close()
        onPick(result.category)
    }
}
