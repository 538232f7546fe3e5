/*
 * Moves the ZIP import onto the IO dispatcher and returns the string that importFromZipFile
 * yields.
 */
package com.selritix.ui.common

import android.content.Context
import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 在 IO 執行緒匯入 ZIP
internal suspend fun importFromZipOnIo(context: Context, uri: Uri): String {
    return withContext(Dispatchers.IO) { importFromZipFile(context, uri) }
}
