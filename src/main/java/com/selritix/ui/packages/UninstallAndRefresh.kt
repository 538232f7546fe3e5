/*
 * Uninstalls a title on the IO dispatcher and can then clear its cache. It rereads installed
 * titles and licences, and on success invalidates the library cache and requests a frontend sync.
 * Last, it sets a localized result message.
 */
package com.selritix.ui.packages

import android.content.Context

import androidx.compose.runtime.MutableState

import com.selritix.data.library.GameLibraryRepository
import com.selritix.i18n.I18n
import com.selritix.packages.FrontendExport

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UninstallAndRefresh(
    private val removeCache: Boolean,
    private val context: Context,
    private val target: InstalledTitle,
    private val titleId: String,
    private val installed: MutableState<List<InstalledTitle>>,
    private val licences: MutableState<List<File>>,
    private val message: MutableState<String>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val ok = withContext(Dispatchers.IO) { UninstallGame(target)() }
        // Cache is removed only after a successful uninstall. The removal's result is ignored and
        // never changes the message.
        if (ok && removeCache) withContext(Dispatchers.IO) { RemoveCacheFor(titleId)() }
        installed.value = readInstalled()
        licences.value = readLicences()
        if (ok) {
            GameLibraryRepository(context).invalidateCache()
            FrontendExport.requestSync(context)
        }
        message.value = I18n.get(if (ok) "packages.uninstall.done" else "packages.uninstall.failed")
    }
}
