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
     * Every entry here is built once and shared. The Function2 entries capture no state, hence
     * tracked = false, each under a key of its own.
     */
    internal val removeLicenceTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1729765018,
        tracked = false
    ) @Composable {
        Text(str("packages.licence.remove.title"))
    } as Function2<Composer, Int, Unit>

    /**
     * RowScope entries take a receiver they ignore, matching slots typed RowScope.() -> Unit. They
     * are plain composable lambdas, which the compiler keeps as one instance each: wrapped once more
     * in composableLambdaInstance, the wrapper fails when invoked with the receiver. Function2 entries
     * suit slots with no receiver.
     */
    internal val removeLabel: @Composable RowScope.() -> Unit = {
        Text(str("action.remove"))
    }

    /**
     * Renders the same string as the cancel entry further down. The two are separate instances, so
     * editing one leaves the other unchanged.
     */
    internal val licenceCancelLabel: @Composable RowScope.() -> Unit = {
        Text(str("action.cancel"))
    }

    internal val uninstallTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -890380269,
        tracked = false
    ) @Composable {
        Text(str("packages.uninstall.confirmTitle"))
    } as Function2<Composer, Int, Unit>

    internal val uninstallLabel: @Composable RowScope.() -> Unit = {
        Text(str("packages.uninstall"))
    }

    internal val uninstallCancelLabel: @Composable RowScope.() -> Unit = {
        Text(str("action.cancel"))
    }

    internal val installTabLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1154601567,
        tracked = false
    ) @Composable {
        // Tab label texts take no receiver, hence Function2 rather than the RowScope form.
        Text(str("packages.tab.install"))
    } as Function2<Composer, Int, Unit>

    internal val updatesTabLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1023881864,
        tracked = false
    ) @Composable {
        Text(str("packages.tab.updates"))
    } as Function2<Composer, Int, Unit>

    internal val dlcTabLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1473634969,
        tracked = false
    ) @Composable {
        Text(str("packages.tab.dlc"))
    } as Function2<Composer, Int, Unit>

    internal val chooseFilesLabel: @Composable RowScope.() -> Unit = {
        Text(str("packages.select.action"))
    }

    internal val systemPickerLabel: @Composable RowScope.() -> Unit = {
        Text(str("packages.select.external"))
    }

    /**
     * Duplicates the select-action label above as an instance of its own.
     */
    internal val spareChooseFilesLabel: @Composable RowScope.() -> Unit = {
        Text(str("packages.select.action"))
    }

    internal val removeLicenceLabel: @Composable RowScope.() -> Unit = {
        Text(str("packages.licence.remove"))
    }

    /**
     * Same text as the earlier uninstall entry, but with its own instance.
     */
    internal val spareUninstallLabel: @Composable RowScope.() -> Unit = {
        Text(str("packages.uninstall"))
    }

    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(str("action.back"))
    }
}
