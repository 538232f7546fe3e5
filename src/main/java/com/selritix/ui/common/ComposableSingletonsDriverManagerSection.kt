/*
 * Keeps the composable lambdas for driver notes and labels as top-level values, so each call site
 * reuses one instance. The RowScope lambdas fit row slots and the plain ones fit slots with no
 * scope; most of them fetch their text by key through str when composed.
 */
package com.selritix.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritix.i18n.str

/**
 * The note text is a fixed English string rather than a str key, shown in smaller, muted type with
 * its own padding.
 */
internal val adrenoOnlyNote: @Composable () -> Unit = {
        Text(
            text = "Custom Vulkan drivers need an Adreno GPU. " +
                "This device will keep using its system driver.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        )
    }

internal val importDriverLabel: @Composable RowScope.() -> Unit = { Text(str("backend.driver.import")) }

internal val turnipEnvLabel: @Composable () -> Unit = {
                Text(str("backend.turnip.env"))
            }

/**
 * Shows the literal variable assignment as is, since it is a fixed setting rather than a str key.
 */
internal val turnipEnvValue: @Composable () -> Unit = {
                Text("TU_DEBUG=sysmem")
            }

internal val turnipEnvDescription: @Composable () -> Unit = {
                Text(str("backend.turnip.env.desc"))
            }

/**
 * The error color marks delete as a destructive action.
 */
internal val deleteDriverLabel: @Composable RowScope.() -> Unit = {
        Text(str("action.delete"), color = MaterialTheme.colorScheme.error)
    }

internal val getDriversLabel: @Composable RowScope.() -> Unit = { Text(str("backend.driver.get")) }
