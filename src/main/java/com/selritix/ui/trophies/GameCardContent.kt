package com.selritix.ui.trophies

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer

// Box content of TrophiesScreen: forwards the captured values and the scope to the screen's lambda body.
class GameCardContent(private val state: TrophiesUiState, private val open: Boolean, private val index: Int, private val count: Int, private val onClick: () -> Unit, private val viewModel: TrophiesViewModel) : Function3<BoxScope, Composer?, Int, Unit> {
    /**
     * Passes the box scope, Composer and int flags through unchanged, after the six captured
     * values in constructor order.
     */
    override fun invoke(scope: BoxScope, composer: Composer?, changed: Int) { gameCardContent(state, open, index, count, onClick, viewModel, scope, composer, changed) }
}
