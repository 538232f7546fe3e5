/*
 * Wraps the given view model's dismissMessage as a no-argument callback for UI handlers.
 */
package com.selritix.ui.saves

internal fun dismissMessageAction(viewModel: SaveManagerViewModel): () -> Unit = viewModel::dismissMessage
