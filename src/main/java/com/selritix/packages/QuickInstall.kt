package com.selritix.packages

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.util.Log

import com.selritix.data.library.GameLibraryRepository

import java.io.File
import java.io.FileNotFoundException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.rpcsx.ProgressRepository
import net.rpcsx.RPCSX

/**
 * Non-interactive game install path for callers that already have a Uri in
 * hand: one suspend call instead of a sequence of dialogs.
 */
object QuickInstall {
    private const val TAG = "TORBEVO-QuickInstall"

    /**
     * Deletes the source at [uri]: content:// via [DocumentsContract],
     * file:// via [File]; other schemes are left alone. Best-effort —
     * failures are logged, not fatal. Returns whether anything was deleted.
     */
    suspend fun deleteSource(context: Context, uri: Uri): Boolean =
        withContext(Dispatchers.IO) {
            try {
                // A null scheme falls to else and deletes nothing.
                when (uri.scheme) {
                    "content" -> DocumentsContract.deleteDocument(context.contentResolver, uri)
                    "file" -> uri.path?.let { File(it).delete() } ?: false
                    else -> false
                }
            } catch (t: Throwable) {
                Log.w(TAG, "could not delete $uri: ${t.message}")
                false
            }
        }

    sealed interface Result {
        data object Ok : Result

        /** [reason] is the progress entry's `message` when the entry was
         *  marked failed, else null. */
        data class Failed(val reason: String?) : Result
    }

    /**
     * Installs the package at [uri] on the IO dispatcher, showing a progress
     * entry titled "Installing [label]". On success the library cache is
     * invalidated and a frontend sync is requested.
     */
    suspend fun install(context: Context, uri: Uri, label: String): Result =
        withContext(Dispatchers.IO) {
            val progressId = ProgressRepository.create(context, "Installing $label")
            // Looked up before installing so a failure message set during install can be read
            // afterwards; a null entry gives a null reason.
            val entry = ProgressRepository.getItem(progressId)
            val ok = try {
                // A FileNotFoundException from open lands in the catch below as a plain failure.
                val fd = open(context, uri)
                if (fd == null) {
                    false
                } else {
                    try {
                        // The ParcelFileDescriptor keeps ownership of the raw fd and closes it
                        // once install returns.
                        RPCSX.instance.install(fd.fd, progressId)
                    } finally {
                        // A failing close doesn't change the install result.
                        runCatching { fd.close() }
                    }
                }
            } catch (t: Throwable) {
                // Never let an install failure propagate out of here.
                false
            }
            if (!ok) {
                // A null descriptor or caught exception still reports null unless the entry was
                // marked failed.
                return@withContext Result.Failed(
                    entry?.value?.takeIf { it.isFailed }?.message?.value
                )
            }
            // Cache invalidation and sync run only after a successful install.
            GameLibraryRepository(context).invalidateCache()
            FrontendExport.requestSync(context)
            Result.Ok
        }

    /**
     * Opens [uri] read-only as a [ParcelFileDescriptor], routing on scheme:
     * file:// via [File] (null when the Uri has no path), everything else
     * via the ContentResolver.
     */
    @Throws(FileNotFoundException::class)
    internal fun open(context: Context, uri: Uri): ParcelFileDescriptor? {
        // A null scheme also goes to the ContentResolver.
        return when (uri.scheme) {
            "file" -> uri.path?.let {
                ParcelFileDescriptor.open(File(it), ParcelFileDescriptor.MODE_READ_ONLY)
            }
            else -> context.contentResolver.openFileDescriptor(uri, "r")
        }
    }
}
