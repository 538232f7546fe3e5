package com.selritix.ui.settings

import androidx.compose.runtime.MutableState
import com.selritix.SaveDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Reload the save-data entries and publish the result on the main thread.
internal suspend fun refreshSaves(saveList: MutableState<List<SaveDataManager.Entry>>) {
    // SaveDataManager.list() runs on the caller's dispatcher; only the state write below moves to
    // Main.
    val fresh = SaveDataManager.list()
    withContext(Dispatchers.Main) { saveList.value = fresh }
}
