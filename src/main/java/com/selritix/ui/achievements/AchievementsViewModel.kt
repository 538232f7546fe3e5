package com.selritix.ui.achievements

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selritix.i18n.I18n
import com.selritix.runtime.MainActivityRuntime
import com.torbevo.NativeApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** [game] is the running game's title, null while none runs; [confirmHardcore] asks before hardcore goes on. */
data class AchievementsUiState(
    val user: String? = null,
    val hardcore: Boolean = false,
    val confirmHardcore: Boolean = false,
    val game: String? = null,
    val achievements: List<AchievementItem> = emptyList(),
    val subsets: List<Subset> = emptyList(),
    val error: String? = null,
)

/** The achievements account, hardcore mode and the running game's achievements, as the core has them. */
class AchievementsViewModel(application: Application) : AndroidViewModel(application) {
    val state = mutableStateOf(AchievementsUiState())

    fun refresh() {
        viewModelScope.launch {
            val running = NativeApp.hasActiveVM()
            val (items, subsets) = withContext(Dispatchers.IO) {
                if (running) NativeApp.getAchievements() to NativeApp.getAchievementSubsets() else emptyList<AchievementItem>() to emptyList()
            }
            state.value = state.value.copy(
                user = NativeApp.achievementsUser,
                hardcore = NativeApp.hardcoreMode,
                game = MainActivityRuntime.currentGame.value?.title?.takeIf { running },
                achievements = items,
                subsets = subsets,
            )
        }
    }

    /** Signs in over the network; a failure shows its error. */
    fun login(user: String, password: String) {
        viewModelScope.launch {
            if (withContext(Dispatchers.IO) { NativeApp.achievementsLogin(user, password) }) refresh()
            else state.value = state.value.copy(error = I18n.get("achievements.error.login"))
        }
    }

    fun logout() {
        NativeApp.achievementsLogout()
        refresh()
    }

    /** Hardcore goes off at once; on, it refuses save states, so that is asked first. */
    fun toggleHardcore() {
        if (NativeApp.hardcoreMode) setHardcore(false) else state.value = state.value.copy(confirmHardcore = true)
    }

    fun confirmToggleHardcore() = setHardcore(true)

    fun cancelToggleHardcore() {
        state.value = state.value.copy(confirmHardcore = false)
    }

    private fun setHardcore(on: Boolean) {
        NativeApp.hardcoreMode = on
        state.value = state.value.copy(hardcore = on, confirmHardcore = false)
    }

    fun dismissError() {
        state.value = state.value.copy(error = null)
    }
}
