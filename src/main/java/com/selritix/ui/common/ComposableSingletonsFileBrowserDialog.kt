/*
 * Holds two row-scoped button labels for a folder browser, each with text looked up by key through
 * str.
 */
package com.selritix.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

internal val useFolderLabel: @Composable RowScope.() -> Unit = { Text(str("browse.useFolder")) }

internal val browseCancelLabel: @Composable RowScope.() -> Unit = { Text(str("action.cancel")) }
