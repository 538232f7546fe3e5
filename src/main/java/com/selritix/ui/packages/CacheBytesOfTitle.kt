/*
 * Measures, on each call, the cache directory size for the target's id.
 */
package com.selritix.ui.packages

internal class CacheBytesOfTitle(private val target: InstalledTitle) : () -> Long {
    override fun invoke(): Long = dirSize(cacheDirFor(target.id))
}
