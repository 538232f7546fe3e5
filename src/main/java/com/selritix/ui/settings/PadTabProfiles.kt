/*
 * Reads the saved controller profile names on the IO dispatcher, then assigns them to the given
 * state.
 */
package com.selritix.ui.settings

import androidx.compose.runtime.MutableState
import com.selritix.input.ControllerMappings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadPadProfiles(profiles: MutableState<List<String>>) {
    profiles.value = withContext(Dispatchers.IO) { ControllerMappings.listProfiles() }
}
