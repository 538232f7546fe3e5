/*
 * Runs on the main thread after a delete: it publishes the reread entry list to Compose state and
 * shows a short toast chosen by the delete outcome.
 */
package com.selritix.ui.settings

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.selritix.SaveDataManager
import com.selritix.i18n.I18n

fun showDeleteResult(
    items: List<SaveDataManager.Entry>,
    context: Context,
    ok: Boolean,
    saveList: MutableState<List<SaveDataManager.Entry>>
) {
    saveList.value = items
    Toast.makeText(
        context,
        I18n.get(if (ok) "app.savedata.manage.removed" else "app.savedata.manage.remove.failed"),
        Toast.LENGTH_SHORT
    ).show()
}
