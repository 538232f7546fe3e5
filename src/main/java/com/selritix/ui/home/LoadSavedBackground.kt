/*
 * Thin wrapper returning the saved library background, or null.
 */
package com.selritix.ui.home

import android.content.Context

internal fun loadSavedBackground(context: Context): LibraryBackground.Saved? =
    LibraryBackground.loadSaved(context)
