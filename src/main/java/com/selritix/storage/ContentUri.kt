package com.selritix.storage

import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract

/** Paths for the core, which opens files by path, from the Uris that the system's pickers give. */
object ContentUri {
    private const val EXTERNAL_STORAGE = "com.android.externalstorage.documents"

    /**
     * The file path of [path]: a file Uri's path, the path of a document or folder Uri on external
     * storage ("primary:Games/X" is the shared storage's Games/X), else [path] as given.
     */
    fun bootPathFor(path: String): String {
        val uri = Uri.parse(path)
        if (uri.scheme == "file") return uri.path ?: path
        if (uri.scheme != "content" || uri.authority != EXTERNAL_STORAGE) return path
        val id = runCatching { DocumentsContract.getDocumentId(uri) }
            .recoverCatching { DocumentsContract.getTreeDocumentId(uri) }.getOrNull() ?: return path
        val volume = id.substringBefore(':')
        val root = if (volume == "primary") Environment.getExternalStorageDirectory().path else "/storage/$volume"
        return "$root/${id.substringAfter(':', "")}".trimEnd('/')
    }
}
