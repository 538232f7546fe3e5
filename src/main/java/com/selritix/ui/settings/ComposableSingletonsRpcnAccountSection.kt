package com.selritix.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

/** Shared text labels used by `RpcnAccountSection`. */
internal object ComposableSingletonsRpcnAccountSection {
	/**
	 * Lambdas with a RowScope receiver fit row-shaped content slots such as button content; the
	 * plain () -> Unit ones fit slots like labels and titles.
	 */
	internal val lambda_1: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.hosts.remove"))
	}

	internal val lambda_2: @Composable () -> Unit = {
		Text(str("rpcn.server"))
	}

	internal val lambda_3: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.hosts.add"))
	}

	internal val lambda_4: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.hosts.reset"))
	}

	internal val lambda_5: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.save"))
	}

	internal val lambda_6: @Composable RowScope.() -> Unit = {
		Text(str("action.cancel"))
	}

	/**
	 * Same key as lambda_3, but a different receiver type, so one lambda cannot fill both slots.
	 */
	internal val lambda_7: @Composable () -> Unit = {
		Text(str("rpcn.hosts.add"))
	}

	internal val lambda_8: @Composable () -> Unit = {
		Text(str("rpcn.hosts.name"))
	}

	internal val lambda_9: @Composable () -> Unit = {
		Text(str("rpcn.username"))
	}

	internal val lambda_10: @Composable () -> Unit = {
		Text(str("rpcn.email"))
	}

	internal val lambda_11: @Composable () -> Unit = {
		Text(str("rpcn.token"))
	}

	internal val lambda_12: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.test"))
	}

	internal val lambda_13: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.save"))
	}

	internal val lambda_14: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.token.resend"))
	}

	internal val lambda_15: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.reset"))
	}

	internal val lambda_16: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.account.hide"))
	}

	internal val lambda_17: @Composable () -> Unit = {
		Text(str("rpcn.trophies.title"))
	}

	internal val lambda_18: @Composable () -> Unit = {
		Text(str("rpcn.trophies.confirm"))
	}

	/**
	 * Shows the same text as lambda_17, typed with a RowScope receiver for a row-shaped slot.
	 */
	internal val lambda_19: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.trophies.title"))
	}

	internal val lambda_20: @Composable RowScope.() -> Unit = {
		Text(str("action.cancel"))
	}
}
