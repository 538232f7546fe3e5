/*
 * Starts emucore initialization only when the shared setup-complete flag is true.
 */
package com.selritix.runtime

internal suspend fun kickoffIfSetupComplete(runtime: MainActivityRuntime) {
    if (MainActivityRuntime.setupComplete.value) runtime.kickoffEmucoreInit()
}
