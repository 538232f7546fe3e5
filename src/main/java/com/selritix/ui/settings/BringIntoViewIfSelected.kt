package com.selritix.ui.settings

import androidx.compose.foundation.relocation.BringIntoViewRequester

/**
 * Unselected items return at once without calling the requester or suspending.
 */
internal suspend fun bringIntoViewIfSelected(selected: Boolean, requester: BringIntoViewRequester) {
    if (!selected) return
    // Failures while scrolling into view are ignored.
    runCatching { requester.bringIntoView() }
}
