package com.selritix.ui.packages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import com.selritix.i18n.str

/**
 * Shared composable lambdas without captures used by the package installer screen.
 */
object `ComposableSingletons$PackageInstallerScreenKt` {
    /**
     * Every entry here is built once and shared. None captures state, hence tracked = false. Each
     * key is distinct even where two entries render the same string.
     */
    internal val `lambda$1729765018`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1729765018,
        tracked = false
    ) @Composable {
        Text(str("packages.licence.remove.title"))
    } as Function2<Composer, Int, Unit>

    /**
     * Function3 entries take a RowScope receiver they ignore, matching slots typed RowScope.() ->
     * Unit. Function2 entries suit slots with no receiver.
     */
    internal val `lambda$-1022921453`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1022921453,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(str("action.remove"))
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Renders the same string as the cancel entry further down. The two are separate instances
     * with separate keys, so editing one leaves the other unchanged.
     */
    internal val `lambda$-932861163`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -932861163,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(str("action.cancel"))
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-890380269`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -890380269,
        tracked = false
    ) @Composable {
        Text(str("packages.uninstall.confirmTitle"))
    } as Function2<Composer, Int, Unit>

    internal val `lambda$1803045132`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1803045132,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(str("packages.uninstall"))
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-734295026`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -734295026,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(str("action.cancel"))
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1154601567`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1154601567,
        tracked = false
    ) @Composable {
        // Tab label texts take no receiver, hence Function2 rather than the RowScope form.
        Text(str("packages.tab.install"))
    } as Function2<Composer, Int, Unit>

    internal val `lambda$1023881864`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1023881864,
        tracked = false
    ) @Composable {
        Text(str("packages.tab.updates"))
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-1473634969`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1473634969,
        tracked = false
    ) @Composable {
        Text(str("packages.tab.dlc"))
    } as Function2<Composer, Int, Unit>

    internal val `lambda$1415959011`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1415959011,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(str("packages.select.action"))
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1526564890`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1526564890,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(str("packages.select.external"))
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Duplicates the select-action label above with a different key. Keys must stay unique so both
     * instances can coexist.
     */
    internal val `lambda$1002565484`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1002565484,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(str("packages.select.action"))
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$2067944450`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 2067944450,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(str("packages.licence.remove"))
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Same text as the earlier uninstall entry, but with its own instance and key.
     */
    internal val `lambda$-483297924`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -483297924,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(str("packages.uninstall"))
    } as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-954050560`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -954050560,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(str("action.back"))
    } as Function3<RowScope, Composer, Int, Unit>
}
