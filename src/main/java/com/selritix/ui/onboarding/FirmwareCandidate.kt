/*
 * Holds a firmware file's display name, content Uri and size in bytes.
 */
package com.selritix.ui.onboarding

import android.net.Uri

internal data class FirmwareCandidate(val name: String, val uri: Uri, val sizeBytes: Long)
