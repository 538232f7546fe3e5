/*
 * Sets the shared menu state to this callback's game, so that game replaces any previous one.
 */
package com.selritix.ui.home

import androidx.compose.runtime.MutableState

import com.selritix.GameInfo

private class SetMenuGameSecondAction(private val game: GameInfo, private val menuGameState: MutableState<GameInfo?>) : () -> Unit {
    override fun invoke() { menuGameState.value = game }
}
