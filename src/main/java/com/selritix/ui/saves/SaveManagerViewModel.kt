package com.selritix.ui.saves

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selritix.GameInfo
import com.selritix.SaveDataManager
import com.selritix.i18n.I18n
import com.selritix.runtime.MainActivityRuntime
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A save the manager lists: a game's save-data folder, or one of its save states when [slot] is set. */
data class SaveStateItem(val title: String, val file: File, val slot: Int?, val bytes: Long, val modified: Long)

/** A cell of the save manager's grid: a section's heading across the grid, or a save. */
sealed class Entry(val key: Any) {
    class Heading(val titleKey: String) : Entry(titleKey)

    class Save(val item: SaveStateItem) : Entry(item.file.path)
}

/** The save data and save states of every game, or of [game] alone, and their backup. */
class SaveManagerViewModel(application: Application) : AndroidViewModel(application) {
    var game: GameInfo? = null

    val state = mutableStateOf(SaveManagerUiState())

    fun refresh() {
        val game = game
        state.value = state.value.copy(gameTitle = game?.title, loading = true)
        viewModelScope.launch {
            val saves = withContext(Dispatchers.IO) { list(game) }
            state.value = state.value.copy(saves = saves, loading = false)
        }
    }

    /** Save data belongs to the game whose serial starts its folder's name, as the core names them. */
    private fun list(game: GameInfo?): List<SaveStateItem> {
        val app = getApplication<Application>()
        val data = SaveDataManager.list().filter { game == null || game.serial?.let(it.dir.name::startsWith) == true }
            .map { SaveStateItem(it.title, it.dir, null, it.bytes, it.dir.lastModified()) }
        val serials = if (game == null) statesRoot(app).list().orEmpty().sorted() else listOfNotNull(game.serial)
        val states = serials.flatMap { serial ->
            slotStatesFor(app, serial).map { slot ->
                File(stateDir(app, serial), "slot$slot.state").let { SaveStateItem(serial, it, slot, it.length(), it.lastModified()) }
            }
        }
        return data + states
    }

    /**
     * Copies the listed saves into a new folder among the app's external files, in the layout the
     * core keeps them in.
     */
    fun backupAll() {
        val saves = state.value.saves
        viewModelScope.launch {
            val outcome = withContext(Dispatchers.IO) {
                runCatching {
                    val app = getApplication<Application>()
                    val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
                    val target = File(app.getExternalFilesDir(null) ?: app.filesDir, "backups/saves-$stamp")
                    saves.forEach { it.file.copyRecursively(File(target, it.file.relativeTo(MainActivityRuntime.coreDir).path), overwrite = true) }
                    target
                }
            }
            state.value = outcome.fold(
                { state.value.copy(message = I18n.get("saves.backedUp").format(saves.size, it.path)) },
                { state.value.copy(error = I18n.get("app.backup.failed").format(it.message)) },
            )
        }
    }

    fun dismissMessage() {
        state.value = state.value.copy(message = null, error = null)
    }
}
