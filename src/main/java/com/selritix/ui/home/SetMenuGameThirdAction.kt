/*
 * A no-argument callback that puts its game into the given mutable menu state, replacing the old
 * value.
 */
package com.selritix.ui.home

import androidx.compose.runtime.MutableState

import com.selritix.GameInfo

private class SetMenuGameThirdAction(private val game: GameInfo, private val menuGameState: MutableState<GameInfo?>) : () -> Unit {
    override fun invoke() { menuGameState.value = game }
}
