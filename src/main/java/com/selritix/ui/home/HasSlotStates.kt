/*
 * True when the game's serial has at least one saved slot state.
 */
package com.selritix.ui.home

import android.content.Context
import com.selritix.GameInfo
import com.selritix.ui.saves.slotStatesFor

internal fun hasSlotStates(context: Context, game: GameInfo): Boolean =
    slotStatesFor(context = context, serial = game.serial).isNotEmpty()
