package com.selritix.update

import androidx.compose.runtime.Composable

// No-op stubs for the updater UI.

@Composable
fun UpdaterEntry() {
}

/**
 * Renders nothing, so call sites compile and show no UI.
 */
@Composable
fun AutoUpdateGate() {
}
