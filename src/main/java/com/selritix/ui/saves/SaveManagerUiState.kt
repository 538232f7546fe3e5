/*
 * Holds immutable save-manager screen state, with defaults for an empty, still-loading screen.
 */
package com.selritix.ui.saves

data class SaveManagerUiState(
    val gameTitle: String? = null,
    val saves: List<SaveStateItem> = emptyList(),
    val loading: Boolean = true,
    val message: String? = null,
    val error: String? = null,
)
