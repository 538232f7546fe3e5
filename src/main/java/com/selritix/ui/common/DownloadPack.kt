/*
 * Downloads one shader source through ShaderRepo, copying progress into Compose state and checking
 * a shared flag to allow cancelling.
 */
package com.selritix.ui.common

import androidx.compose.runtime.MutableState

import com.selritix.ShaderRepo

import java.util.concurrent.atomic.AtomicBoolean

// 下載單一來源
internal suspend fun downloadPack(
    context: android.content.Context,
    source: ShaderRepo.ShaderSource,
    downloaded: MutableState<Pair<Long, Long>>,
    extracted: MutableState<Pair<Int, Int>>,
    cancelFlag: AtomicBoolean
): ShaderRepo.InstalledPack {
    // Each progress callback stores a (done, total) pair, and the last lambda reads cancelFlag
    // whenever it is invoked.
    return ShaderRepo.download(
        context,
        source,
        { d, t -> downloaded.value = d to t },
        { c, t -> extracted.value = c to t },
        { cancelFlag.get() }
    )
}
