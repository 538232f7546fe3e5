/*
 * A tap toggles fast-forward on the running activity. When MainActivityRuntime.instance is null,
 * the tap does nothing.
 */
package com.selritix.ui.touch

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.selritix.runtime.MainActivityRuntime

internal object FastForwardTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = {
            MainActivityRuntime.instance?.toggleFastForward()
        })
    }
}
