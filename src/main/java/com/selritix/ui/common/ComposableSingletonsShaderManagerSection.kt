package com.selritix.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

/**
 * Cancel label, paired with the red delete action below.
 */
internal val lambda_664280962: @Composable RowScope.() -> Unit = { Text(str("action.cancel")) }

/**
 * Error colour sets deletion apart from cancel.
 */
internal val lambda_1170799862: @Composable RowScope.() -> Unit =
        { Text(str("action.delete"), color = MaterialTheme.colorScheme.error) }
