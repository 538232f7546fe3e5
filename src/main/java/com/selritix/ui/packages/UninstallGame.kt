package com.selritix.ui.packages

import net.rpcsx.RPCSX

/**
 * Uninstalls by the title directory's absolute path; true only on success.
 */
internal class UninstallGame(private val target: InstalledTitle) : () -> Boolean {
    // Any failure while uninstalling counts as not uninstalled.
    override fun invoke(): Boolean =
        runCatching { RPCSX.instance.uninstallGame(target.dir.absolutePath) }.getOrDefault(false)
}
