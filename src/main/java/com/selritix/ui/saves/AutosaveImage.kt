/*
 * Fetches the autosave thumbnail bytes from native code and decodes them to a Bitmap, returning
 * null for missing or empty data or any thrown error.
 */
package com.selritix.ui.saves

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.torbevo.NativeApp

internal suspend fun autosaveImage(): Bitmap? {
    return try {
        val bytes = NativeApp.getAutosaveImage() ?: return null
        if (bytes.isEmpty()) return null
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (_: Throwable) {
        null
    }
}
