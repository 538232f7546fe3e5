package com.selritix.ui.home

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf

/** The part of the library that holds the selection: the recents row or the games. */
enum class HomeZone { Recents, Grid }

/**
 * What controller input on the library works with: the shown library's view model, its layout
 * (columns, toolbar side), its recents, the zone that holds the selection and the stick's scroll
 * speed. No controller input reaches it yet; taps set the zone through the view model.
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

    /** -1..1 of the grid's scroll speed; autoScrollGrid scrolls while it is outside the dead zone. */
    val scrollVelocity: MutableFloatState = mutableFloatStateOf(0f)

    val zone: MutableState<HomeZone> = mutableStateOf(HomeZone.Grid)

    /** True once the selection was moved by controller input, which the grid then scrolls to. */
    var userNavigated = false

    fun bind(viewModel: HomeViewModel) {
        this.viewModel = viewModel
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
}
