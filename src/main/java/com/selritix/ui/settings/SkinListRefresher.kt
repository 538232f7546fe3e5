/*
 * Fetches the remote skin catalogue on the IO dispatcher, then publishes the list and turns off
 * the loading flag.
 */
package com.selritix.ui.settings

import androidx.compose.runtime.MutableState
import com.selritix.SkinRepo
import com.selritix.i18n.I18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshRemoteSkins(
    remote: MutableState<List<SkinRepo.RemoteSkin>>,
    loadingRemote: MutableState<Boolean>,
    status: MutableState<String>,
) {
    val list = withContext(Dispatchers.IO) { SkinRepo.fetch() }
    remote.value = list
    loadingRemote.value = false
    // An empty result counts as a failure, so a catalogue with no skins also shows the failure
    // message.
    if (list.isEmpty()) status.value = I18n.get("skins.browse.failed")
}
