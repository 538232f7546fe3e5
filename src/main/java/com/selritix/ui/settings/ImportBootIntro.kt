package com.selritix.ui.settings

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.selritix.BootIntro
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importBootIntro(
    context: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    problem: MutableState<String?>,
) {
    // Import the video off the main thread, then report any failure as a
    // string key (null on success).
    val result = withContext(Dispatchers.IO) { BootIntro.importVideo(context, uri) }
    // Cleared for every result, failures included, on the caller's dispatcher rather than an
    // explicit Main switch.
    busy.value = false
    problem.value =
        when (result) {
            // Null clears any earlier failure key, so a successful retry hides the old message.
            BootIntro.ImportResult.Ok -> null
            BootIntro.ImportResult.TooLarge -> "app.bootLogo.tooLarge"
            BootIntro.ImportResult.NotVideo -> "app.bootLogo.notVideo"
            BootIntro.ImportResult.Unreadable -> "app.bootLogo.unreadable"
        }
}
