package com.selritix.packages

import android.content.Context

/** The export of the library for other frontends; the app settings set it up and run it. */
object FrontendExport {
    /** After installs and uninstalls: the export follows the library once it is set up. */
    fun requestSync(context: Context) = Unit
}
