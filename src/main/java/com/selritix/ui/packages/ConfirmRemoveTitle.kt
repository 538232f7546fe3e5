/*
 * When invoked, puts this title into the shared confirmRemove state, replacing any title held
 * before.
 */
package com.selritix.ui.packages

import androidx.compose.runtime.MutableState

internal class ConfirmRemoveTitle(
    private val title: InstalledTitle,
    private val confirmRemove: MutableState<InstalledTitle?>,
) : () -> Unit {
    override fun invoke() {
        confirmRemove.value = title
    }
}
