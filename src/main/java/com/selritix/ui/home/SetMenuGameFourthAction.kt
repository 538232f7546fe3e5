/*
 * When invoked, writes the captured game into the menu state, overwriting whatever game it held.
 */
package com.selritix.ui.home

import androidx.compose.runtime.MutableState

import com.selritix.GameInfo

private class SetMenuGameFourthAction(private val game: GameInfo, private val menuGameState: MutableState<GameInfo?>) : () -> Unit {
    override fun invoke() { menuGameState.value = game }
}
