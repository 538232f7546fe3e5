/*
 * Holds each text label of the RPCN account section as a composable lambda stored once in a
 * singleton, so every use gets the same instance instead of a new lambda per composition. Each
 * lambda looks up its text through str by key when it is composed. Lambdas typed with a RowScope
 * receiver fit row-shaped content slots; the others take no receiver.
 */
package com.selritix.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

/** Shared text labels used by `RpcnAccountSection`. */
internal object ComposableSingletonsRpcnAccountSection {
	/**
	 * Only the lambda is fixed here; the text itself is read each time the lambda runs, not when
	 * the object is created.
	 */
	internal val removeHostLabel: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.hosts.remove"))
	}

	internal val serverLabel: @Composable () -> Unit = {
		Text(str("rpcn.server"))
	}

	internal val addHostLabel: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.hosts.add"))
	}

	internal val resetHostsLabel: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.hosts.reset"))
	}

	/**
	 * Shares the rpcn.save key with saveAccountLabel, so any change to that key's text shows in
	 * both places.
	 */
	internal val saveHostLabel: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.save"))
	}

	internal val addHostCancelLabel: @Composable RowScope.() -> Unit = {
		Text(str("action.cancel"))
	}

	/**
	 * Same key as addHostLabel, but a different receiver type, so one lambda cannot fill both slots.
	 */
	internal val addHostTitle: @Composable () -> Unit = {
		Text(str("rpcn.hosts.add"))
	}

	internal val hostNameLabel: @Composable () -> Unit = {
		Text(str("rpcn.hosts.name"))
	}

	internal val usernameLabel: @Composable () -> Unit = {
		Text(str("rpcn.username"))
	}

	internal val emailLabel: @Composable () -> Unit = {
		Text(str("rpcn.email"))
	}

	internal val tokenLabel: @Composable () -> Unit = {
		Text(str("rpcn.token"))
	}

	internal val testSignInLabel: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.test"))
	}

	internal val saveAccountLabel: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.save"))
	}

	internal val resendTokenLabel: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.token.resend"))
	}

	internal val resetAccountLabel: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.reset"))
	}

	internal val hideAccountLabel: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.account.hide"))
	}

	internal val trophiesTitle: @Composable () -> Unit = {
		Text(str("rpcn.trophies.title"))
	}

	internal val trophiesConfirmLabel: @Composable () -> Unit = {
		Text(str("rpcn.trophies.confirm"))
	}

	/**
	 * Shows the same text as trophiesTitle, typed with a RowScope receiver for a row-shaped slot.
	 */
	internal val trophiesLabel: @Composable RowScope.() -> Unit = {
		Text(str("rpcn.trophies.title"))
	}

	/**
	 * Reads the general action.cancel key, as addHostCancelLabel does, rather than an
	 * rpcn-specific one.
	 */
	internal val trophiesCancelLabel: @Composable RowScope.() -> Unit = {
		Text(str("action.cancel"))
	}
}
