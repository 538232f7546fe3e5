/*
 * Holds a title's directory, id, name and optional update details.
 */
package com.selritix.ui.packages

import java.io.File

internal data class InstalledTitle(
    val dir: File,
    val id: String,
    val name: String,
    val holdsUpdates: Boolean = false,
    val updateVersion: String? = null,
)
