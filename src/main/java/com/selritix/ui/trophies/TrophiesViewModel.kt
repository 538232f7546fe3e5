package com.selritix.ui.trophies

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selritix.data.trophies.TrophyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrophiesViewModel(application: Application) : AndroidViewModel(application) {
    var state: MutableState<TrophiesUiState> = mutableStateOf(TrophiesUiState())
        private set
    private var load: Job? = null

    fun refresh(currentGameOnly: Boolean = false) {
        // A newer refresh cancels the older load, so its games never land after the newer ones.
        load?.cancel()
        load = viewModelScope.launch {
            // Show the spinner before any IO happens.
            state.value = state.value.copy(loading = true, currentGameOnly = currentGameOnly)
            // Repository reads run on the IO dispatcher; the result returns to the launching
            // coroutine.
            val games = withContext(Dispatchers.IO) {
                runCatching {
                    // No current game gives an empty list rather than an error.
                    if (currentGameOnly) listOfNotNull(TrophyRepository.loadCurrentGame())
                    else TrophyRepository.load()
                }.getOrDefault(emptyList()) // never let one bad read keep us stuck loading
            }
            // Copies from the latest state so a showHidden toggle made during the load is kept.
            state.value = state.value.copy(games = games, loading = false)
        }
    }

    /** Updates the show-hidden toggle. */
    fun setShowHidden(show: Boolean) { state.value = state.value.copy(showHidden = show) }

    /** Visible trophies for a game respecting the show-hidden toggle. */
    fun visibleTrophies(game: TrophyRepository.Game): List<TrophyRepository.Trophy> =
        game.trophies.filterNot { it.hidden && !it.unlocked && !state.value.showHidden }
}
