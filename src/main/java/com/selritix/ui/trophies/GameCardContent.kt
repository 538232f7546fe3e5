package com.selritix.ui.trophies

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer

// Box content of TrophiesScreen: forwards the captured values and the scope to the screen's lambda body.
class TrophiesScreenLambda12(private val state: TrophiesUiState, private val flag: Boolean, private val index: Int, private val count: Int, private val onClick: () -> Unit, private val viewModel: TrophiesViewModel) : Function3<BoxScope, Composer?, Int, Unit> {
    /**
     * Passes the box scope, Composer and int flags through unchanged, after the six captured
     * values in constructor order.
     */
    override fun invoke(p0: BoxScope, p1: Composer?, p2: Int) { `TrophiesScreen$lambda$12`(state, flag, index, count, onClick, viewModel, p0, p1, p2) }
}
