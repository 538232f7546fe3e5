/*
 * Animates the recents row to the selection; a negative index means no scroll.
 */
package com.selritix.ui.home

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollRecentsToSelection(recentSel: Int, recentsRowState: LazyListState) {
    if (recentSel >= 0) {
        recentsRowState.animateScrollToItem(recentSel)
    }
}
