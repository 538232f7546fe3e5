/*
 * Moves the folder import onto the IO dispatcher and returns the string that importFromFolder
 * yields.
 */
package com.selritix.ui.common

import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 在 IO 執行緒匯入資料夾
internal suspend fun importFromFolderOnIo(context: android.content.Context, uri: Uri): String {
    return withContext(Dispatchers.IO) { importFromFolder(context, uri) }
}
