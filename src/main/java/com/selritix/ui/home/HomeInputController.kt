package com.selritix.ui.home

import android.view.KeyEvent
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf

/** The part of the library that holds the selection: the toolbar, the recents row or the games. */
enum class HomeZone { Toolbar, Recents, Grid }

/**
 * What controller input on the library works with: the shown library's view model, its layout
 * (columns, toolbar side), its recents, its screensaver, the zone that holds the selection and the
 * stick's scroll speed. The activity hands it a controller's moves; taps set the zone through the view model.
 */
object HomeInputController {
    var viewModel: HomeViewModel? = null
        private set
    var columnCount = 1
        private set
    var toolbarAtBottom = false
        private set
    var recentCount = 0
        private set
    var launchRecent: (Int) -> Unit = {}
        private set
    /** The shown library's screensaver, which a controller's input wakes. */
    var screensaver: LibraryScreensaver? = null
        private set

    /** -1..1 of the grid's scroll speed; autoScrollGrid scrolls while it is outside the dead zone. */
    val scrollVelocity: MutableFloatState = mutableFloatStateOf(0f)

    val zone: MutableState<HomeZone> = mutableStateOf(HomeZone.Grid)

    /** True once the selection was moved by controller input, which the grid then scrolls to. */
    var userNavigated = false

    fun bind(viewModel: HomeViewModel, screensaver: LibraryScreensaver) {
        this.viewModel = viewModel
        this.screensaver = screensaver
    }

    /** Forgets [viewModel] unless another has been bound since. */
    fun unbind(viewModel: HomeViewModel) {
        if (this.viewModel === viewModel) this.viewModel = null
    }

    fun setColumnCount(count: Int) {
        columnCount = count.coerceAtLeast(1)
    }

    fun setToolbarAtBottom(atBottom: Boolean) {
        toolbarAtBottom = atBottom
    }

    fun setRecents(count: Int, onLaunch: (Int) -> Unit) {
        recentCount = count
        launchRecent = onLaunch
    }

    /**
     * Moves the selection one step in [direction], a D-pad key code: by one game sideways, by a row
     * up or down, from the first row into the recents row where it shows, and on into the toolbar
     * on the side it sits. False when the toolbar has the selection and the screen's focus moves
     * along it instead.
     */
    fun move(direction: Int): Boolean {
        val vm = viewModel ?: return false
        val s = vm.state.value
        val up = direction == KeyEvent.KEYCODE_DPAD_UP
        val down = direction == KeyEvent.KEYCODE_DPAD_DOWN
        val step = if (direction == KeyEvent.KEYCODE_DPAD_LEFT) -1 else 1
        val toRecents = { s.recents.getOrNull(s.recentIndex.coerceAtLeast(0))?.let(vm::selectRecentByGame) }
        // A list shows one game a line; the grid and the shelf show a row of columns.
        val row = if (s.layout == LibraryLayout.List) 1 else columnCount
        val last = s.visibleGames.size - 1
        val index = s.selectedIndex
        when (zone.value) {
            HomeZone.Toolbar -> when {
                up && toolbarAtBottom -> vm.setSelection(index)
                down && !toolbarAtBottom -> if (recentCount > 0) toRecents() else vm.setSelection(index)
                else -> return up || down
            }
            HomeZone.Recents -> when {
                up -> if (!toolbarAtBottom) zone.value = HomeZone.Toolbar
                down -> vm.setSelection(index)
                else -> s.recents.getOrNull((s.recentIndex + step).coerceIn(0, (recentCount - 1).coerceAtLeast(0)))?.let(vm::selectRecentByGame)
            }
            HomeZone.Grid -> when {
                up && index < row -> if (recentCount > 0) toRecents() else if (!toolbarAtBottom) zone.value = HomeZone.Toolbar
                down && index / row == last.coerceAtLeast(0) / row -> if (toolbarAtBottom) zone.value = HomeZone.Toolbar
                else -> vm.setSelection(if (up) index - row else if (down) minOf(index + row, last) else (index + step).coerceIn(0, last.coerceAtLeast(0)))
            }
        }
        userNavigated = true
        return true
    }

    /** Launches the selected game or recent; false on the toolbar, whose focused button the screen presses. */
    fun activate(): Boolean {
        val vm = viewModel ?: return false
        when (zone.value) {
            HomeZone.Toolbar -> return false
            HomeZone.Recents -> launchRecent(vm.state.value.recentIndex)
            HomeZone.Grid -> vm.activateSelected()
        }
        return true
    }
}
