/*
 * Holds one shared row-scoped close label whose text str looks up by key.
 */
package com.selritix.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

internal val closeLabel: @Composable RowScope.() -> Unit = { Text(str("action.close")) }
