/*
 * Wraps removeCacheFor for one title id as a callable returning its result.
 */
package com.selritix.ui.packages

internal class RemoveCacheFor(private val titleId: String) : () -> Boolean {
    override fun invoke(): Boolean = removeCacheFor(titleId)
}
