/*
 * Holds composable lambdas as single shared values for the touch-controls overlay: a gray
 * placeholder for the profile name, the row of edit-mode chips, and a wrapper around EditToolbar.
 * Each chip picks its label from the current TouchControls values when the lambda runs. Its click
 * handler writes the flipped or next value back through a TouchControls setter.
 */
package com.selritix.ui.touch

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.selritix.i18n.str
import com.selritix.ui.touch.TouchControls.GlideMode

object ComposableSingletonsTouchControlsOverlay {
    /**
     * Gray placeholder text for the profile name field.
     */
    internal val profileNamePlaceholder: @Composable () -> Unit = {
        Text(
            str("touch.profiles.namePlaceholder"),
            color = Color.Gray,
        )
    }
    /**
     * Save snaps the layout to the grid before storing it, then leaves edit mode, so the stored
     * layout is the snapped one. Discard drops the edits before leaving. Reset does not leave edit
     * mode.
     */
    internal val editToolbarChips: @Composable FlowRowScope.() -> Unit = {
        ToolbarChip(str("action.save"), onClick = {
            snapLayoutToGrid()
            TouchControls.saveLiveLayoutToActive()
            TouchControls.exitEditMode()
        })
        ToolbarChip(str("touch.editor.discard"), onClick = {
            TouchControls.discardEdits()
            TouchControls.exitEditMode()
        })
        ToolbarChip(str("action.reset"), onClick = {
            TouchControls.resetActiveToDefault()
            TouchControls.clearGameLayoutIfRunning()
        })
        ToolbarChip(
            str("touch.editor.profiles"),
            onClick = { TouchControls.profileDialogOpen.value = true }
        )
        ToolbarChip(
            str(if (TouchControls.faceMultiTouch.value) "touch.editor.multiTouchOn" else "touch.editor.multiTouchOff"),
            onClick = {
                TouchControls.setFaceMultiTouch(
                    !TouchControls.faceMultiTouch.value
                )
            }
        )
        val glideOn = TouchControls.faceMultiTouch.value
        val glideLabel =
            if (!glideOn) str("touch.editor.glideNeedsMulti") else when (TouchControls.glideMode.value) {
                // The label names the current glide mode only while multi-touch is on. Otherwise
                // it says glide needs multi-touch, and glideOn is passed to the chip.
                GlideMode.FOLLOW -> str("touch.editor.glideFollow")
                GlideMode.HOLD_FIRST -> str("touch.editor.glideHoldFirst")
                GlideMode.HOLD_ALL -> str("touch.editor.glideHoldAll")
            }
        ToolbarChip(glideLabel, glideOn, {
            // Steps to the next mode and wraps from the last entry back to the first: with these
            // three modes, ordinal 2 gives (2 + 1) % 3 = 0.
            val modes = GlideMode.entries
            TouchControls.setGlideMode(
                modes[(TouchControls.glideMode.value.ordinal + 1) % modes.size]
            )
        })
        ToolbarChip(
            str(if (TouchControls.floatingStick.value) "touch.editor.floatingStickOn" else "touch.editor.floatingStickOff"),
            onClick = {
                TouchControls.setFloatingStick(
                    !TouchControls.floatingStick.value
                )
            }
        )
        ToolbarChip(
            str(if (TouchControls.fullHalfSticks.value) "touch.editor.fullHalfSticksOn" else "touch.editor.fullHalfSticksOff"),
            onClick = {
                TouchControls.setFullHalfSticks(
                    !TouchControls.fullHalfSticks.value
                )
            }
        )
        if (TouchControls.fullHalfSticks.value) {
            // Only shown while full half sticks is on.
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
    /**
     * Wraps EditToolbar as a value with no arguments.
     */
    internal val editToolbar: @Composable () -> Unit = {
        EditToolbar()
    }
}
