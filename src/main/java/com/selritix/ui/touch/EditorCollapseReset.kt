package com.selritix.ui.touch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/**
 * Expands the collapsed editor panel when the user leaves edit mode.
 */
class EditorCollapseReset(private val edit: Boolean){
    @Composable
    operator fun invoke() {
        LaunchedEffect(edit) {
            // Entering edit mode leaves the collapsed state as it was.
            if (!edit) TouchControls.editorPanelCollapsed.value = false
        }
    }
}
