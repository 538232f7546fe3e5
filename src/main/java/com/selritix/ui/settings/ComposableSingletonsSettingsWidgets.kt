/*
 * Holds two shared composable lambdas for settings widgets: a styled reset label and a plain close
 * label.
 */
package com.selritix.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selritix.i18n.str

object `ComposableSingletons$SettingsWidgetsKt` {
    /**
     * Unlike closeLabel it takes no receiver and sets its own padding, primary color and semibold
     * weight.
     */
    internal val resetLabel: @Composable () -> Unit = {
        Text(
            str("action.reset"),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * Leaves color and size to the surrounding defaults.
     */
    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text(str("action.close"))
    }
}
