/*
 * Deletes one saved entry, rereads the list and hands both to showDeleteResult on the main thread.
 */
package com.selritix.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.selritix.SaveDataManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteEntry(
    entry: SaveDataManager.Entry,
    context: Context,
    saveList: MutableState<List<SaveDataManager.Entry>>
) {
    // The list is reread whether or not the delete succeeded.
    val ok = SaveDataManager.delete(entry)
    val items = SaveDataManager.list()
    withContext(Dispatchers.Main) {
        showDeleteResult(items, context, ok, saveList)
    }
}
