package com.selritix.ui.saves

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.torbevo.NativeApp

/** The screenshot for `slot`, decoded, or null when the slot has none or it can't be read. */
internal suspend fun slotImage(slot: Int): Bitmap? =
    runCatching {
          val bytes = NativeApp.getImageSlot(slot)
          // An empty array means no screenshot; undecodable bytes also yield null from the
          // decoder.
          if (bytes == null || bytes.isEmpty()) null
          else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
        .getOrNull()
