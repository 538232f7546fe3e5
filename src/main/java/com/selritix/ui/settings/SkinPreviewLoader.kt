package com.selritix.ui.settings

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.selritix.SkinRepo

// Decodes the skin's preview file into an ImageBitmap. Returns null when there
// is no preview or it cannot be decoded.
internal suspend fun loadSkinPreview(ctx: Context, skin: SkinRepo.RemoteSkin): ImageBitmap? {
    val f = SkinRepo.preview(ctx, skin) ?: return null
    return try {
        // decodeFile returns null for unreadable data; catching Throwable also covers errors such
        // as running out of memory, so this yields null.
        BitmapFactory.decodeFile(f.absolutePath)?.asImageBitmap()
    } catch (_: Throwable) { null }
}
