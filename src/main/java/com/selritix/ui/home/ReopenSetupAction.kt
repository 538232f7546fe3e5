/*
 * No-argument action that forwards to reopenSetup on the MainActivityRuntime companion.
 */
package com.selritix.ui.home

import com.selritix.runtime.MainActivityRuntime

internal class ReopenSetupAction(
    private val companion: MainActivityRuntime.Companion
) : () -> Unit {
    override fun invoke() {
        companion.reopenSetup()
    }
}
