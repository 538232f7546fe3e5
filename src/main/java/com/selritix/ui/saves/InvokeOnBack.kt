/*
 * Suspending wrapper that calls the back callback once and does not suspend itself.
 */
package com.selritix.ui.saves

internal suspend fun invokeOnBack(onBack: () -> Unit) {
    onBack()
}
