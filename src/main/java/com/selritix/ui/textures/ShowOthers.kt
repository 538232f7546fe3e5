package com.selritix.ui.textures

import androidx.compose.runtime.MutableState

/**
 * Resets the number of shown non-matching packs back to the initial 20.
 */
internal fun showOthers(othersShown: MutableState<Int>) {
    // Assigns rather than adds, so repeated calls keep it at 20.
    othersShown.value = 20
}
