/*
 * Adapts the given view model's refresh into a no-argument callback for UI event handlers.
 */
package com.selritix.ui.saves

internal fun refreshAction(viewModel: SaveManagerViewModel): () -> Unit = viewModel::refresh
