package com.selritix.ui.settings

/**
 * Runs an RPCN bridge call, returning `""` if it throws.
 */
internal fun messageOrEmpty(block: () -> String): String = try {
    // Any Throwable, Errors included, yields "", same as an empty reply.
    block()
} catch (t: Throwable) {
    ""
}
