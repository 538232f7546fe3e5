/*
 * Effect cleanup that unbinds the view model from HomeInputController on disposal.
 */
package com.selritix.ui.home

import androidx.compose.runtime.DisposableEffectResult

internal class InputUnbindHandle(
    private val viewModel: HomeViewModel
) : DisposableEffectResult {
    override fun dispose() {
        HomeInputController.unbind(viewModel)
    }
}
