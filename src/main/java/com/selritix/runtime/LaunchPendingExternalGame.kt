/*
 * Delegates to the runtime's pending external game launcher, passing no arguments.
 */
package com.selritix.runtime

internal fun launchPendingExternalGame() {
    MainActivityRuntime.launchPendingExternalGameIfReady()
}
