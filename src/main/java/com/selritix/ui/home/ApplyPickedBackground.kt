/*
 * Turns a picked document into a library background. On the IO dispatcher it handles the document
 * as a theme, else as a picture, else rejects it. It then selects whatever was kept and shows any
 * message key as a long toast.
 */
package com.selritix.ui.home

import android.content.Context
import android.net.Uri
import android.widget.Toast

import com.selritix.i18n.I18n

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun applyPickedBackground(context: Context, picked: Uri) {
    val (messageKey, saved) = withContext(Dispatchers.IO) {
        val name = LibraryBackground.displayName(context, picked)
        when {
            LibraryBackground.isTheme(context, picked) -> {
                val theme = LibraryBackground.importTheme(context, picked)
                // A theme is kept only when it carries a file. Its name falls back to the display
                // name, then to a fixed label.
                theme.messageKey to (if (theme.file != null) LibraryBackground.keep(context, theme, theme.name ?: name ?: "PS3 theme") else null)
            }
            isPicture(context, picked) -> {
                val kept = LibraryBackground.keepPicture(context, picked, name ?: "Picture")
                (if (kept == null) "library.bg.readFailed" else null) to kept
            }
            else -> "library.bg.notPicture" to null
        }
    }
    saved?.let { LibraryBackground.select(it) }
    messageKey?.let { Toast.makeText(context, I18n.get(it), Toast.LENGTH_LONG).show() }
}
