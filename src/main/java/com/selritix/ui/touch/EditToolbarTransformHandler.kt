/*
 * Drag and pinch gestures on the editor toolbar move and scale the editor panel. Offset and scale
 * state is kept per orientation and clamped to the overlay size.
 */
package com.selritix.ui.touch

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object EditToolbarTransformHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { _, pan, zoom, _ ->
            val last = OverlayDims.last
            // With no recorded dimensions this compares 1 to 0, so landscape is chosen.
            val isLandscape = (last?.widthPx ?: 1f) > (last?.heightPx ?: 0f)
            // For example, a 2400 px wide overlay allows a horizontal offset within ±1008 px.
            val maxDx = (last?.widthPx ?: 2400f) * 0.42f
            val maxDy = (last?.heightPx ?: 1080f) * 0.78f
            TouchControls.editorPanelDx(isLandscape).floatValue = (TouchControls.editorPanelDx(isLandscape).floatValue + pan.x).coerceIn(-maxDx, maxDx)
            // The vertical offset is kept from going negative.
            TouchControls.editorPanelDy(isLandscape).floatValue = (TouchControls.editorPanelDy(isLandscape).floatValue + pan.y).coerceIn(0f, maxDy)
            TouchControls.editorPanelScale(isLandscape).floatValue = (TouchControls.editorPanelScale(isLandscape).floatValue * zoom).coerceIn(0.6f, 1.35f)
        }
    }
}
