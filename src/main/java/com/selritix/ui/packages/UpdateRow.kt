package com.selritix.ui.packages

import com.selritix.updates.Ps3UpdateService

internal data class UpdateRow(
    val serial: String,
    val title: String,
    val installed: String?,          // null = nothing of this title installed
    val newest: Ps3UpdateService.Ps3Update?,   // the most recent published patch
    val stage: Stage,
    /** All published patches for this title. */
    val published: List<Ps3UpdateService.Ps3Update> = emptyList(),
) {
    /** Patches to install = everything published NEWER than what is installed. */
    val pending: List<Ps3UpdateService.Ps3Update>
        get() = published.filter { installed == null || compareVersions(it.version, installed) > 0 }
}
