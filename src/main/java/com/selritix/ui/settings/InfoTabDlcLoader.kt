package com.selritix.ui.settings

import androidx.compose.runtime.ProduceStateScope
import com.selritix.GameInfo
import com.selritix.Ps3Sfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.rpcsx.RPCSX

// For PSN titles the content id of the install dir is looked up; a failure falls back to "".
internal suspend fun ProduceStateScope<List<Ps3Sfo.Dlc>>.loadInstalledDlc(game: GameInfo, serial: String?) {
    // The directory lookup and native call run on the IO dispatcher; the produced state updates
    // once with the result.
    value = withContext(Dispatchers.IO) {
        val cid = if (game.isPsn && serial != null) Ps3Sfo.installDir(serial)
            ?.let { runCatching { RPCSX.instance.gameContentId(it.absolutePath) }.getOrNull() }
        else null
        Ps3Sfo.installedDlc(serial, cid ?: "")
    }
}
