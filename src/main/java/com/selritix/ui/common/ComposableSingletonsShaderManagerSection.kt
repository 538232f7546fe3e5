/*
 * Holds shared row-scoped cancel and delete labels for shader actions, each with text looked up by
 * key through str.
 */
package com.selritix.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

internal val shaderCancelLabel: @Composable RowScope.() -> Unit = { Text(str("action.cancel")) }

/**
 * The error color sets delete apart from cancel.
 */
internal val shaderDeleteLabel: @Composable RowScope.() -> Unit =
        { Text(str("action.delete"), color = MaterialTheme.colorScheme.error) }
