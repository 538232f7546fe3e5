package com.selritix.ui.home

import android.content.Context
import androidx.compose.runtime.ProduceStateScope
import com.selritix.GameInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs hasSlotStates on the IO dispatcher, then publishes the result.
 */
suspend fun ProduceStateScope<Boolean>.loadHasStates(context: Context, game: GameInfo) {
    value = withContext(Dispatchers.IO) { hasSlotStates(context, game) }
}
