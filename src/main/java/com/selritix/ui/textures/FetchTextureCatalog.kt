package com.selritix.ui.textures

import android.content.Context
import com.selritix.TextureCatalog

/**
 * Fetches the online texture catalog for the given context using the default options.
 */
internal fun fetchTextureCatalog(context: Context) = TextureCatalog.fetch(context)
