package com.selritix.ui.touch

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.selritix.i18n.str
import com.selritix.ui.touch.TouchControls.GlideMode

/**
 * Shared composable lambdas for the touch controls overlay. Each is a val in an object, so the
 * same instance is reused on every recomposition.
 */
object ComposableSingletonsTouchControlsOverlay {
    /**
     * Placeholder for the profile name field.
     */
    internal val `lambda-1725973990`: @Composable () -> Unit = {
        Text(
            str("touch.profiles.namePlaceholder"),
            color = Color(4287137928),
        )
    }
    /**
     * Save snaps positions to the grid before storing, so the stored layout matches the snapped
     * one. Edit mode is left only afterwards.
     */
    internal val `lambda-2112041175`: @Composable FlowRowScope.() -> Unit = {
        val s = str("action.save")
        ToolbarChip(s, onClick = {
            snapLayoutToGrid()
            TouchControls.saveLiveLayoutToActive()
            TouchControls.exitEditMode()
        })
        val s2 = str("touch.editor.discard")
        ToolbarChip(s2, onClick = {
            TouchControls.discardEdits()
            TouchControls.exitEditMode()
        })
        val s3 = str("action.reset")
        ToolbarChip(s3, onClick = {
            TouchControls.resetActiveToDefault()
            TouchControls.clearGameLayoutIfRunning()
        })
        val s4 = str("touch.editor.profiles")
        ToolbarChip(
            s4,
            onClick = { TouchControls.profileDialogOpen.value = true }
        )
        val s5 = if (TouchControls.faceMultiTouch.value) "touch.editor.multiTouchOn" else "touch.editor.multiTouchOff"
        val s6: String = str(s5)
        ToolbarChip(
            s6,
            onClick = {
                TouchControls.setFaceMultiTouch(
                    !TouchControls.faceMultiTouch.value
                )
            }
        )
        val glideOn = TouchControls.faceMultiTouch.value
        val glideLabel =
            if (!glideOn) str("touch.editor.glideNeedsMulti") else when (TouchControls.glideMode.value) {
                // Glide mode only applies with face multi-touch on. Without it, the chip shows a
                // prompt instead of the mode.
                GlideMode.FOLLOW -> str("touch.editor.glideFollow")
                GlideMode.HOLD_FIRST -> str("touch.editor.glideHoldFirst")
                GlideMode.HOLD_ALL -> str("touch.editor.glideHoldAll")
            }
        ToolbarChip(glideLabel, glideOn, {
            // Cycles modes in declaration order and wraps: with three entries, ordinal 2 becomes
            // (2 + 1) % 3 = 0.
            val modes = GlideMode.entries
            TouchControls.setGlideMode(
                modes[(TouchControls.glideMode.value.ordinal + 1) % modes.size]
            )
        })
        val s7 = if (TouchControls.floatingStick.value) "touch.editor.floatingStickOn" else "touch.editor.floatingStickOff"
        val s8: String = str(s7)
        ToolbarChip(
            s8,
            onClick = {
                TouchControls.setFloatingStick(
                    !TouchControls.floatingStick.value
                )
            }
        )
        val s9 = if (TouchControls.fullHalfSticks.value) "touch.editor.fullHalfSticksOn" else "touch.editor.fullHalfSticksOff"
        val s10: String = str(s9)
        ToolbarChip(
            s10,
            onClick = {
                TouchControls.setFullHalfSticks(
                    !TouchControls.fullHalfSticks.value
                )
            }
        )
        if (TouchControls.fullHalfSticks.value) {
            // The keep-left-stick option is shown only while full/half sticks are on.
            ToolbarChip(
                if (TouchControls.fullHalfKeepLeftStick.value) str("touch.editor.keepLeftStickOn") else str("touch.editor.keepLeftStickOff"),
                onClick = {
                    TouchControls.setFullHalfKeepLeftStick(
                        !TouchControls.fullHalfKeepLeftStick.value
                    )
                }
            )
        }
        ToolbarChip(
            str(if (TouchControls.gridSnap.value) "touch.editor.gridOn" else "touch.editor.gridOff"),
            onClick = {
                TouchControls.setGridSnap(
                    !TouchControls.gridSnap.value
                )
            }
        )
    }
    internal val lambda208585560: @Composable () -> Unit = {
        EditToolbar()
    }
}
