/*
 * Holds one shared, empty row-scoped composable for slots that need no content.
 */
package com.selritix.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val noActions: @Composable RowScope.() -> Unit = {}
