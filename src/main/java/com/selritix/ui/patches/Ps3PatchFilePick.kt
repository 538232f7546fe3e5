package com.selritix.ui.patches

import android.content.Context
import android.net.Uri
import com.selritix.Ps3PatchRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Import a picked file via [Ps3PatchRepo.importLocal] on the IO dispatcher. */
internal suspend fun importPatchFile(
    context: Context,
    uri: Uri,
): Ps3PatchRepo.Result {
    // No message or reload happens here; the caller gets the raw Result.
    return withContext(Dispatchers.IO) { Ps3PatchRepo.importLocal(context, uri) }
}
