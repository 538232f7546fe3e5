/*
 * Writes a backup to a user-chosen Uri, then passes the result to showExportResult on the main
 * thread, which clears busy and sets status.
 */
package com.selritix.ui.settings

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.selritix.BackupManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun exportBackup(
    context: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    status: MutableState<String>
) {
    // A thrown exception or a null stream becomes a failed BackupResult, so failures still reach
    // showExportResult and clear busy.
    val result = runCatching {
        context.contentResolver.openOutputStream(uri)?.use {
            BackupManager.export(context, it)
        } ?: BackupManager.BackupResult(false, "could not open destination")
    }.getOrElse { BackupManager.BackupResult(false, it.message ?: "failed") }

    withContext(Dispatchers.Main) {
        showExportResult(result, context, busy, status)
    }
}
