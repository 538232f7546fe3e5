/*
 * Immutable trophy screen state; defaults start loading with an empty game list.
 */
package com.selritix.ui.trophies

import com.selritix.data.trophies.TrophyRepository

data class TrophiesUiState(val games: List<TrophyRepository.Game> = emptyList(), val loading: Boolean = true, val showHidden: Boolean = false, val currentGameOnly: Boolean = false)
