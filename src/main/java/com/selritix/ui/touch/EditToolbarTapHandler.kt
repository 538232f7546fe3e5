/*
 * Double-tapping the editor toolbar resets the editor panel for the current orientation. With no
 * recorded overlay dimensions, landscape is assumed, and equal sides count as portrait.
 */
package com.selritix.ui.touch

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object EditToolbarTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onDoubleTap = {
            val last = OverlayDims.last
            val isLandscape = last == null || last.widthPx > last.heightPx
            TouchControls.resetEditorPanel(isLandscape)
        })
    }
}
