/*
 * Holds prebuilt text slots for the game updates tab, each created once when the object
 * initializes and shared by every caller. Function2 entries are wrapped by
 * composableLambdaInstance under fixed keys with tracked = false; RowScope entries are plain
 * lambdas.
 */
package com.selritix.ui.packages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selritix.i18n.str

/**
 * Shared composable lambdas without captures used by the game updates tab.
 */
object `ComposableSingletons$GameUpdatesTabKt` {
    /**
     * Takes no receiver, so it fits slots typed as a plain composable with no scope.
     */
    internal val descriptionText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 98290005,
        tracked = false
    ) @Composable {
        Text(
            str("packages.updates.description"),
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    } as Function2<Composer, Int, Unit>

    /**
     * The RowScope receiver is ignored; the type only matches button content slots, as for the
     * entries below.
     */
    internal val refreshLabel: @Composable RowScope.() -> Unit = {
        Text(str("packages.updates.refresh"))
    }

    internal val installUpdatesLabel: @Composable RowScope.() -> Unit = {
        Text(str("packages.updates.install"))
    }

    internal val reinstallLabel: @Composable RowScope.() -> Unit = {
        Text(str("packages.updates.reinstall"))
    }

    internal val installThisLabel: @Composable RowScope.() -> Unit = {
        Text(str("packages.updates.installThis"))
    }

    internal val titleIdLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -821111057,
        tracked = false
    ) @Composable {
        Text(str("packages.updates.titleId"))
    } as Function2<Composer, Int, Unit>

    internal val titleIdPlaceholder: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1297939918,
        tracked = false
    ) @Composable {
        // A literal rather than a str lookup, so every language shows this same sample identifier.
        Text("BLUS30443")
    } as Function2<Composer, Int, Unit>

    internal val checkLabel: @Composable RowScope.() -> Unit = {
        Text(str("packages.updates.check"))
    }
}
