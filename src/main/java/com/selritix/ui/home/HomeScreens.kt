/*
 * Builds the game library screen: a toolbar at the top or bottom, and between them one lazy grid
 * that holds the search header, the filter panel, the recents row, a divider and the games, drawn
 * as grid cells, list rows or shelf rows. HomeScreen draws from HomeViewModel's state and keeps
 * its own state for which menu, dialog or sheet is open. It binds the view model and the
 * screensaver into HomeInputController, so controller moves change the same selection that taps
 * do. Effects pass the column count, the toolbar side and the recents to the controller, and
 * scroll the grid and the recents row to the selection. The card composables only draw a game and
 * a selected flag, and report taps and long presses back to the screen.
 */
package com.selritix.ui.home

import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.selritix.GameCategories
import com.selritix.GameInfo
import com.selritix.i18n.str
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.common.GameCoverArt
import com.selritix.ui.common.LibraryStatusCluster
import com.selritix.ui.common.initialPadFocus
import com.selritix.ui.theme.ToolbarPositionPreferences

import kotlin.math.abs

/** PS3 game icons (ICON0.PNG) are 320 × 176. */
private const val ICON_RATIO = 320f / 176f
/**
 * The narrowest a grid column may be: the column count is the available width divided by this, so
 * 620 dp gives 4 columns.
 */
private val CELL_WIDTH = 150.dp

/**
 * Source of the fixed composable pieces used below: labels, titles, the divider, the spinner, the
 * badge and the empty button slot.
 */
private val singletons = `ComposableSingletons$HomeScreenKt`

/** The game library, the app's home. */
@Composable
fun HomeScreen(onMenu: () -> Unit, onRunSelectedGame: (GameInfo) -> Unit) {
    // The viewModel() helper returns the instance its owner already holds, so recomposition keeps
    // the same view model and its state.
    val viewModel: HomeViewModel = viewModel()
    // The state snapshot that everything below is drawn from.
    val state = viewModel.state.value
    // The game whose menu is asked for, by a long press on its card.
    val menuGame = remember { mutableStateOf<GameInfo?>(null) }
    // The game for which a new category is being named; the game menu sets it, and the dialog's
    // dismiss clears it.
    val newCategoryFor = remember { mutableStateOf<GameInfo?>(null) }
    // The category that the category dialog edits, or null while that dialog is closed.
    val editedCategory = remember { mutableStateOf<String?>(null) }
    val backgroundOpen = remember { mutableStateOf(false) }
    val gridState = rememberLazyGridState()
    val recentsRowState = rememberLazyListState()
    val density = LocalDensity.current
    // Reading the zone state here makes the screen recompose when the controller moves the
    // selection between the toolbar, the recents and the grid.
    val zone = HomeInputController.zone.value
    val shownRecents = state.recents
    // The search header shows while the keyboard is open, and also after it closes as long as a
    // query remains.
    val showSearch = LibraryKeyboard.visible.value || state.query.isNotEmpty()
    // The divider before the games shows only when there are both recents and games;
    // scrollToSelected needs this flag to count the items above the games.
    val allGamesHeaderShown = shownRecents.isNotEmpty() && state.visibleGames.isNotEmpty()
    val toolbarBottom = ToolbarPositionPreferences.atBottom.value
    val setQuery = remember(viewModel) { SetQueryReference(viewModel) }
    val screensaver = remember { LibraryScreensaver() }
    val setMinutes = remember(screensaver) { SetMinutesReference(screensaver) }

    // Binds on entry and again whenever the view model changes; the handle returned here is what
    // is disposed when the screen leaves or the key changes.
    DisposableEffect(viewModel) {
        HomeInputController.bind(viewModel, screensaver)
        InputUnbindHandle(viewModel)
    }
    // The idle minutes come from preferences, or 0 when none are saved.
    LaunchedEffect(screensaver) { setMinutes(MainActivityRuntime.prefs.getInt(LibraryScreensaver.MINUTES, 0)) }
    LaunchedEffect(toolbarBottom) { applyToolbarPosition(toolbarBottom) }
    // Restarted whenever the recents list or the view model changes.
    LaunchedEffect(shownRecents, viewModel) { bindRecentLaunches(shownRecents, viewModel) }
    // Scrolls the recents row each time the selected recent changes.
    LaunchedEffect(state.recentIndex) { scrollRecentsToSelection(state.recentIndex, recentsRowState) }
    // Keyed on the zone, so it runs each time the selection moves to another zone.
    LaunchedEffect(zone) { resetScrollIfNotGrid(gridState) }
    // Back from setup run again, an empty library looks for games again.
    LaunchedEffect(viewModel) { if (state.initialized && state.visibleGames.isEmpty()) viewModel.refresh() }
    // Runs only while the stick asks for scrolling: a frame loop keeps the UI from ever idling.
    if (abs(HomeInputController.scrollVelocity.floatValue) > 0.08f) {
        // Below the 0.08 dead zone (for example at 0.05) the effect leaves composition, which
        // cancels its loop; at 0.3 it starts, keyed on the grid state.
        LaunchedEffect(gridState) { autoScrollGrid(density, gridState) }
    }

    // Opens the on-screen keyboard with the current query and the placeholder, and hands it
    // setQuery for the text.
    val openSearch = { LibraryKeyboard.open(state.query, str("games.search.placeholder"), setQuery) }
    // The toolbar as a composable value, so the same toolbar can be placed above or below the grid
    // depending on toolbarBottom.
    val bar = @Composable { LibraryToolbar(state, viewModel, onMenu, openSearch) }
    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground) {
        // Every touch, wherever it lands, wakes the screensaver and restarts its idle time.
        Box(
            Modifier.fillMaxSize().pointerInput(screensaver) {
                // The Initial pass sees each event before the children do, and nothing here
                // consumes it, so taps still reach the grid and the dialogs while they wake the
                // screensaver.
                awaitPointerEventScope {
                    while (true) {
                        awaitPointerEvent(PointerEventPass.Initial)
                        screensaver.wake()
                    }
                }
            }
        ) {
            // Drawn first in the Box, so the toolbar, the grid and the overlays all sit on top of
            // the background.
            BackgroundViewer()
            Column(Modifier.fillMaxSize()) {
                if (!toolbarBottom) bar()
                // weight(1f) gives the grid all the height the toolbar leaves.
                BoxWithConstraints(Modifier.weight(1f)) {
                    // The whole number of cells that fit, at least one: 300 dp gives 2, and 120 dp
                    // gives 0, raised to 1.
                    val columns = (maxWidth / CELL_WIDTH).toInt().coerceAtLeast(1)
                    // Passes the column count to the controller whenever it changes, since its up
                    // and down moves step by a whole row.
                    LaunchedEffect(columns) { applyColumnCount(columns) }
                    // Rekeyed on the selection, the layout and the columns, so a change to any of
                    // them scrolls again; it also gets the flags that decide which headers come
                    // before the games.
                    LaunchedEffect(state.selectedIndex, state.layout, columns) {
                        scrollToSelected(state, showSearch, shownRecents, allGamesHeaderShown, columns, gridState)
                    }
                    // The items in the order scrollToSelected counts them.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(columns),
                        state = gridState,
                        contentPadding = PaddingValues(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        val full: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }
                        // The search header waits for the first load, and like every item here
                        // except grid cells it spans the full line.
                        if (state.initialized && showSearch) item(span = full) { SearchHeader(state.query, viewModel, openSearch) }
                        item(span = full) {
                            // The panel reports the category to edit, and the request to open the
                            // background sheet, through the screen's state.
                            LibraryPanel(state, viewModel, onRunSelectedGame, { editedCategory.value = it }) { backgroundOpen.value = true }
                        }
                        if (shownRecents.isNotEmpty()) {
                            item(span = full) { RecentsRow(shownRecents, state.recentIndex, zone, viewModel, menuGame, recentsRowState) }
                        }
                        if (allGamesHeaderShown) item(span = full, content = singletons.sectionDivider)
                        val games = state.visibleGames
                        when {
                            // Before the first load, a spinner takes the games' place.
                            !state.initialized -> item(span = full, content = singletons.loadingSpinner)
                            // With no visible games, a message and a button that opens setup again
                            // take their place.
                            games.isEmpty() -> item(span = full) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(str("games.empty"))
                                    TextButton(onClick = remember { ReopenSetupAction(MainActivityRuntime) }) { Text(str("games.empty.setup")) }
                                }
                            }
                            // Shelf: the games are cut into chunks of the column count, and each
                            // chunk is one full-width row. A row starts at row × columns, so with
                            // 4 columns row 2 starts at game 8, which lets each card compare its
                            // own index with selectedIndex.
                            state.layout == LibraryLayout.Shelf -> games.chunked(columns).forEachIndexed { row, chunk ->
                                item(span = full) {
                                    GameShelf(chunk, row * columns, state.selectedIndex, viewModel::launch, onRunSelectedGame)
                                }
                            }
                            else -> {
                                // Items are keyed by the game's uri, so a cell keeps its identity
                                // when the list is sorted or filtered.
                                val keyOf = ItemsIndexedKeyLambda({ _, game -> (game as GameInfo).uri }, games)
                                // A grid cell is one column; a list row spans the line.
                                val spanOf = ItemsIndexedSpanLambda({ scope, _, _ ->
                                    GridItemSpan(if (state.layout == LibraryLayout.Grid) 1 else scope.maxLineSpan)
                                }, games)
                                items(games.size, key = { keyOf(it)!! }, span = spanOf, contentType = GridContentType(games, state)) { index ->
                                    GridItemContent(index, games, state, viewModel, menuGame)
                                }
                            }
                        }
                    }
                }
                // With the toolbar at the bottom, it comes after the weighted grid and sits below
                // it.
                if (toolbarBottom) bar()
            }
            // The menu's settings entry calls onRunSelectedGame, and its new-category entry stores
            // the game so the dialog below opens for it.
            menuGame.value?.let { game ->
                GameMenu(game, viewModel, onRunSelectedGame, { newCategoryFor.value = game }) { menuGame.value = null }
            }
            newCategoryFor.value?.let { game -> NewCategoryDialog(game) { newCategoryFor.value = null } }
            editedCategory.value?.let { category -> CategoryDialog(category) { editedCategory.value = null } }
            if (backgroundOpen.value) BackgroundSheet { backgroundOpen.value = false }
            // While firmware compiles, a dialog with no button that ignores dismissal covers the
            // library until the flag turns false.
            if (MainActivityRuntime.firmwareCompiling.value) {
                AlertDialog(
                    onDismissRequest = {},
                    confirmButton = singletons.noButton,
                    title = singletons.compilingFirmwareTitle,
                    text = { LinearProgressIndicator() },
                )
            }
            // Last in the Box, so the keyboard overlay and the screensaver draw above the library
            // and the toolbar.
            LibraryKeyboard.Overlay(this)
            screensaver.Watch()
        }
    }
}

/** Menu, title, search, sort, layout, refresh and the clock and battery. */
@Composable
private fun LibraryToolbar(state: HomeUiState, viewModel: HomeViewModel, onMenu: () -> Unit, onSearch: () -> Unit) {
    val sortOpen = remember { mutableStateOf(false) }
    // Remembered per view model, so all the sort entries share one action.
    val setSort = remember(viewModel) { SetSortAction(viewModel) }
    val sortLabel = str("games.sort")
    val layoutLabel = str("games.layout")
    // A controller that moves the selection into the toolbar moves the focus along its buttons.
    val padFocus = if (HomeInputController.zone.value == HomeZone.Toolbar) Modifier.initialPadFocus() else Modifier
    // padFocus goes after the padding, so initialPadFocus applies to the whole row, and only while
    // the toolbar zone holds the selection.
    Row(Modifier.fillMaxWidth().padding(4.dp).then(padFocus), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onMenu) { Icon(Icons.Filled.Menu, contentDescription = str("nav.menu")) }
        Text(
            str("nav.home"),
            Modifier.weight(1f),
            style = MaterialTheme.typography.titleLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        IconButton(onClick = onSearch) { Icon(Icons.Filled.Search, contentDescription = str("action.search")) }
        Box {
            IconButton(onClick = { sortOpen.value = true }, Modifier.semantics { contentDescription = sortLabel }) {
                Text("⇅", fontSize = 20.sp)
            }
            DropdownMenu(expanded = sortOpen.value, onDismissRequest = { sortOpen.value = false }) {
                // One entry per HomeSort value, with its label key built from the lowercase name;
                // the active sort gets a check mark.
                HomeSort.entries.forEach { sort ->
                    DropdownMenuItem(
                        text = { Text(str("games.sort.${sort.name.lowercase()}")) },
                        onClick = { sortOpen.value = false; setSort(sort) },
                        leadingIcon = { if (sort == state.sort) Icon(Icons.Filled.Check, contentDescription = null) },
                    )
                }
            }
        }
        // The button's content is a text glyph, so its accessible label is set through semantics;
        // the action is remembered per view model.
        IconButton(onClick = remember(viewModel) { ToggleLayoutAction(viewModel) }, Modifier.semantics { contentDescription = layoutLabel }) {
            // The glyph shows the layout that is on.
            val glyph = when (state.layout) {
                LibraryLayout.Grid -> "▦"
                LibraryLayout.List -> "☰"
                LibraryLayout.Shelf -> "▭"
            }
            Text(glyph, fontSize = 20.sp)
        }
        IconButton(onClick = remember(viewModel) { RefreshAction(viewModel) }) {
            Icon(Icons.Filled.Refresh, contentDescription = str("games.refresh"))
        }
        // The clock and battery sit at the end of the row, after the buttons.
        LibraryStatusCluster(Modifier.padding(horizontal = 8.dp))
    }
}

/** The query, which reopens the keyboard when tapped; close clears it. */
@Composable
private fun SearchHeader(query: String, viewModel: HomeViewModel, onOpen: () -> Unit) {
    val setQuery = remember(viewModel) { SetQueryAction(viewModel) }
    Surface(onClick = onOpen, shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
        Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Search, contentDescription = null)
            // An empty query shows the placeholder in its place.
            Text(
                query.ifEmpty { str("games.search.placeholder") },
                Modifier.weight(1f).padding(horizontal = 12.dp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Clears the query and closes the keyboard; the header remains only while the keyboard
            // is visible or the query is non-empty.
            IconButton(onClick = { setQuery(""); LibraryKeyboard.close() }) {
                Icon(Icons.Filled.Close, contentDescription = str("action.close"))
            }
        }
    }
}

/**
 * The source and category filters (the shown category can be edited), the background picker, and
 * the selected game with its settings.
 */
@Composable
private fun LibraryPanel(
    state: HomeUiState,
    viewModel: HomeViewModel,
    onRunSelectedGame: (GameInfo) -> Unit,
    onEditCategory: (String) -> Unit,
    onBackground: () -> Unit,
) {
    val setSource = remember(viewModel) { SetSourceFilterAction(viewModel) }
    // The selected game, or null when selectedIndex falls outside the visible games, for example
    // -1 or an index past a list that has shrunk.
    val selected = state.visibleGames.getOrNull(state.selectedIndex)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The chips scroll sideways inside the weighted part, leaving room for the selected game's
        // title and gear. The leading null stands for every source: its chip is selected when no
        // filter is set, and its label key ends in all.
        Row(Modifier.weight(1f).horizontalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
            (listOf(null) + GameSource.entries).forEach { source ->
                FilterChip(
                    selected = state.sourceFilter == source,
                    onClick = { setSource(source) },
                    label = { Text(str("games.source.${source?.name?.lowercase() ?: "all"}")) },
                )
            }
            // A second tap on the shown category shows every game again.
            GameCategories.names().forEach { category ->
                FilterChip(
                    selected = state.category == category,
                    onClick = { viewModel.setCategory(category.takeIf { it != state.category }) },
                    label = { Text(category) },
                )
            }
            // The edit button appears only while a category filter is shown.
            state.category?.let { category ->
                IconButton(onClick = { onEditCategory(category) }) {
                    Icon(Icons.Filled.Edit, contentDescription = str("games.categories.rename"))
                }
            }
            val backgroundLabel = str("games.background")
            IconButton(onClick = onBackground, Modifier.semantics { contentDescription = backgroundLabel }) {
                Text("🖼", fontSize = 20.sp)
            }
        }
        if (selected != null) {
            // With fill set to false, the title takes at most the space that is left and shrinks
            // to fit its text.
            Text(selected.title, Modifier.weight(1f, fill = false), maxLines = 1, overflow = TextOverflow.Ellipsis)
            IconButton(onClick = { onRunSelectedGame(selected) }) {
                Icon(Icons.Filled.Settings, contentDescription = str("games.settings"))
            }
        }
    }
}

/** The games played last, with the action that forgets them. */
@Composable
private fun RecentsRow(
    recents: List<GameInfo>,
    recentSel: Int,
    zone: HomeZone,
    viewModel: HomeViewModel,
    menuGame: MutableState<GameInfo?>,
    rowState: LazyListState,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(str("app.library.recents"), Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
            // The clear action goes straight to the view model; the label comes from the shared
            // pieces.
            Surface(onClick = viewModel::clearRecents, shape = RoundedCornerShape(50), content = singletons.clearRecentsLabel)
        }
        LazyRow(state = rowState, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Cards are drawn selected only while the recents hold the selection.
            if (zone == HomeZone.Recents) {
                // Two branches build the items with different content functions and content types.
                // Only the selected branch gets recentSel, so a change of zone swaps how every
                // card is drawn.
                val keyOf = RecentItemKey({ _, game -> game.uri }, recents)
                items(recents.size, key = { keyOf(it)!! }, contentType = RecentContentType(recents)) { index ->
                    RecentItemContent(index, recents, recentSel, viewModel, menuGame)
                }
            } else {
                val keyOf = UnselectedRecentItemKey({ _, game -> game.uri }, recents)
                items(recents.size, key = { keyOf(it)!! }, contentType = UnselectedRecentContentType(recents)) { index ->
                    RecentItemContentUnselected(index, recents, viewModel, menuGame)
                }
            }
        }
    }
}

/** One shelf row: [games] from position [startIndex] of the visible games. */
@Composable
private fun GameShelf(
    games: List<GameInfo>,
    startIndex: Int,
    selectedIndex: Int,
    onLaunch: (GameInfo) -> Unit,
    onDetails: (GameInfo) -> Unit,
) {
    // Rebuilt when any input changes, so a new selectedIndex gives a fresh content lambda; 150 and
    // 36 are the cover width and reflection height in dp.
    val content = remember(games, startIndex, selectedIndex, onLaunch, onDetails) {
        ShelfItemContent(games, 150f, 36f, startIndex, selectedIndex, onLaunch, onDetails)
    }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        items(
            games.size,
            key = ShelfItemKey({ _, game -> game.uri }, games),
            contentType = ShelfContentType(games),
        ) { index -> content(this, index) }
    }
}

/** A game's cover, outlined when selected; the badge marks an installed title. */
@Composable
private fun CoverTile(game: GameInfo, selected: Boolean, modifier: Modifier) {
    val outline = if (selected) Modifier.border(3.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(14.dp)) else Modifier
    // The height follows the 320 × 176 icon ratio, so a tile 150 dp wide is 82.5 dp tall; the
    // outline is applied after the size is set.
    Box(modifier.aspectRatio(ICON_RATIO).then(outline)) {
        GameCoverArt(game, Modifier.fillMaxSize())
        // The badge is drawn over the cover's top start for games whose isPsn is true.
        if (game.isPsn) {
            Surface(Modifier.padding(6.dp), shape = RoundedCornerShape(6.dp), color = MaterialTheme.colorScheme.surface.copy(alpha = 0.8f), content = singletons.installedBadge)
        }
    }
}

/** Grid cell: a tap selects, the play button of the selected one launches, a long press asks for the menu. */
@Composable
fun GameGridCard(game: GameInfo, selected: Boolean, onClick: () -> Unit, onPrimaryAction: () -> Unit, onMenuClick: () -> Unit) {
    // The tap and the long press cover the whole cell; the play button is added on top at the
    // bottom end, and only on the selected cell.
    Box(Modifier.fillMaxWidth().semantics { this.selected = selected }.combinedClickable(onClick = onClick, onLongClick = onMenuClick)) {
        CoverTile(game, selected, Modifier.fillMaxWidth())
        if (selected) {
            FilledIconButton(onClick = onPrimaryAction, modifier = Modifier.align(Alignment.BottomEnd).padding(6.dp)) {
                Icon(Icons.Filled.PlayArrow, contentDescription = str("games.play"))
            }
        }
    }
}

/** List row: cover, title and serial; a long press asks for the menu. */
@Composable
fun GameListCard(game: GameInfo, selected: Boolean, onClick: () -> Unit, onMenuClick: () -> Unit) {
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surfaceVariant,
        modifier = Modifier.fillMaxWidth().semantics { this.selected = selected }
            .combinedClickable(onClick = onClick, onLongClick = onMenuClick),
    ) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The cover is never outlined here, because the row's color shows the selection
            // instead; clearing its semantics keeps the row as a single accessible item.
            CoverTile(game, false, Modifier.width(96.dp).clearAndSetSemantics { })
            Column(Modifier.padding(horizontal = 12.dp)) {
                Text(game.title, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // The serial line is left out when the game has none.
                game.serial?.let { Text(it, style = MaterialTheme.typography.labelMedium) }
            }
        }
    }
}

/**
 * A recents card is just a cover 132 dp wide, with the tap and the long press on the cover itself.
 */
@Composable
fun RecentGameCard(game: GameInfo, selected: Boolean, onClick: () -> Unit, onMenuClick: () -> Unit) {
    CoverTile(
        game,
        selected,
        Modifier.width(132.dp).semantics { this.selected = selected }
            .combinedClickable(onClick = onClick, onLongClick = onMenuClick),
    )
}

/**
 * Shelf cover with its reflection below it: a tap launches, a long press opens the details.
 * Sizes are in dp.
 */
@Composable
fun ShelfGameCard(
    game: GameInfo,
    coverWidth: Float,
    reflectionHeight: Float,
    isSelected: Boolean,
    onLaunch: (GameInfo) -> Unit,
    onDetails: (GameInfo) -> Unit,
) {
    // The column is coverWidth dp wide; with the values GameShelf passes, that is 150 dp.
    Column(
        Modifier.width(coverWidth.dp).semantics { selected = isSelected }
            .combinedClickable(onClick = { onLaunch(game) }, onLongClick = { onDetails(game) })
    ) {
        CoverTile(game, isSelected, Modifier.fillMaxWidth())
        // The cover again, upside down and faint; only its top part shows.
        Box(Modifier.fillMaxWidth().height(reflectionHeight.dp).clipToBounds().clearAndSetSemantics { }) {
            // scaleY -1 flips the cover about its center, so the clipped box shows what was the
            // cover's bottom edge, as a mirror would; alpha 0.25 keeps it faint, and the cleared
            // semantics keep the copy silent.
            CoverTile(game, false, Modifier.fillMaxWidth().graphicsLayer { scaleY = -1f; alpha = 0.25f })
        }
    }
}
