package com.selritix.ui.home

import androidx.compose.runtime.DisposableEffectResult

private class InputUnbindHandle(
    private val viewModel: HomeViewModel
) : DisposableEffectResult {
    /**
     * Unbinds this view model from HomeInputController when the effect leaves composition.
     */
    override fun dispose() {
        HomeInputController.unbind(viewModel)
    }
}
