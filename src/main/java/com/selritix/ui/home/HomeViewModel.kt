package com.selritix.ui.home

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.selritix.EnglishTitles
import com.selritix.GameCategories
import com.selritix.GameInfo
import com.selritix.PlayTime
import com.selritix.data.library.GameLibraryRepository
import com.selritix.runtime.MainActivityRuntime

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

enum class LibraryLayout { Grid, List, Shelf }

/** Where a game was found: a disc folder in the game folders, or a title installed in the core. */
enum class GameSource { Folder, Installed }

data class HomeUiState(
    /** False until the first scan has finished. */
    val initialized: Boolean = false,
    val visibleGames: List<GameInfo> = emptyList(),
    /** The games played last, most recent first. */
    val recents: List<GameInfo> = emptyList(),
    val query: String = "",
    val sort: HomeSort = HomeSort.Title,
    /** Null shows every source. */
    val sourceFilter: GameSource? = null,
    /** The category whose games are shown; null shows every game. */
    val category: String? = null,
    val layout: LibraryLayout = LibraryLayout.Grid,
    /** Index into [visibleGames]. */
    val selectedIndex: Int = 0,
    /** Index into [recents]; -1 when none is selected. */
    val recentIndex: Int = -1,
)

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    var state: MutableState<HomeUiState> = mutableStateOf(HomeUiState())
        private set

    private val repository = GameLibraryRepository(application)
    private var games: List<GameInfo> = emptyList()

    init {
        // English titles change the titles read, so switching them scans again.
        viewModelScope.launch { snapshotFlow { EnglishTitles.enabled.value }.collect { load() } }
        // A game put in or out of the shown category changes what is shown.
        viewModelScope.launch { snapshotFlow { GameCategories.version.intValue }.collect { update { it } } }
    }

    private suspend fun load() {
        games = withContext(Dispatchers.IO) { repository.games() }
        update { it.copy(initialized = true) }
    }

    /** Scans the folders again. */
    fun refresh() {
        repository.invalidateCache()
        viewModelScope.launch { load() }
    }

    fun setQuery(query: String) = update { it.copy(query = query) }

    fun setSort(sort: HomeSort) = update { it.copy(sort = sort) }

    fun setSourceFilter(source: GameSource?) = update { it.copy(sourceFilter = source) }

    fun setCategory(category: String?) = update { it.copy(category = category) }

    /** Grid, then list, then shelf, then grid again. */
    fun toggleLayout() = update {
        it.copy(layout = LibraryLayout.entries[(it.layout.ordinal + 1) % LibraryLayout.entries.size])
    }

    fun setSelection(index: Int) {
        HomeInputController.zone.value = HomeZone.Grid
        update { it.copy(selectedIndex = index) }
    }

    fun selectRecentByGame(game: GameInfo) {
        HomeInputController.zone.value = HomeZone.Recents
        update { it.copy(recentIndex = it.recents.indexOf(game)) }
    }

    /** Launches the game selected in the zone that has the selection. */
    fun activateSelected() {
        val s = state.value
        val game = if (HomeInputController.zone.value == HomeZone.Recents) s.recents.getOrNull(s.recentIndex)
        else s.visibleGames.getOrNull(s.selectedIndex)
        game?.let(::launch)
    }

    /** Records the launch in the play-time record, then hands the game to the activity to boot. */
    fun launch(game: GameInfo) {
        PlayTime.startSession(game.serial)
        MainActivityRuntime.launchGame(game)
        update { it }
    }

    /** Forgets the recents. */
    fun clearRecents() {
        PlayTime.clearRecent()
        update { it.copy(recentIndex = -1) }
    }

    /** Applies [change], then derives the visible games and the recents from the result. */
    private fun update(change: (HomeUiState) -> HomeUiState) {
        // A deleted or renamed category no longer filters.
        val next = change(state.value).let { it.copy(category = it.category?.takeIf(GameCategories.names()::contains)) }
        val visible = visibleGames(games, next.query, next.sort, next.sourceFilter, next.category)
        val recents = games.filter { PlayTime.lastPlayed(it.serial) > 0 }
            .sortedByDescending { PlayTime.lastPlayed(it.serial) }.take(RECENTS)
        state.value = next.copy(
            visibleGames = visible,
            recents = recents,
            selectedIndex = next.selectedIndex.coerceIn(0, (visible.size - 1).coerceAtLeast(0)),
        )
    }

    companion object {
        private const val RECENTS = 10

        /**
         * The games that [query] matches (in title or serial, any case) from [source] and in
         * [category] (null = all), in [sort] order. Nothing stores compatibility yet, so under
         * Compatibility every game is unknown and the order falls back to the title.
         */
        fun visibleGames(games: List<GameInfo>, query: String, sort: HomeSort, source: GameSource?, category: String?): List<GameInfo> {
            val q = query.trim()
            val byTitle = compareBy(String.CASE_INSENSITIVE_ORDER, GameInfo::title)
            val members = category?.let(GameCategories::membersOf)
            return games
                .filter { source == null || (it.isPsn == (source == GameSource.Installed)) }
                .filter { members == null || it.serial in members }
                .filter { q.isEmpty() || it.title.contains(q, true) || it.serial?.contains(q, true) == true }
                .sortedWith(
                    when (sort) {
                        HomeSort.RecentlyPlayed -> compareByDescending<GameInfo> { PlayTime.lastPlayed(it.serial) }.then(byTitle)
                        HomeSort.Title, HomeSort.Compatibility -> byTitle
                    }
                )
        }
    }
}
