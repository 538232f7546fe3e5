/*
 * A callback that stores its game in the shared menu state, replacing any earlier value there.
 */
package com.selritix.ui.home

import androidx.compose.runtime.MutableState

import com.selritix.GameInfo

private class SetMenuGameAction(private val game: GameInfo, private val menuGameState: MutableState<GameInfo?>) : () -> Unit {
    override fun invoke() { menuGameState.value = game }
}
