/*
 * Exposes the given view model's backupAll as a no-argument callback for UI event handlers.
 */
package com.selritix.ui.saves

/**
 * The bound reference keeps calling backupAll on this same viewModel instance.
 */
internal fun backupAllAction(viewModel: SaveManagerViewModel): () -> Unit = viewModel::backupAll
