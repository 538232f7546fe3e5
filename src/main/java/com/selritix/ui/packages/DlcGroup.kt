package com.selritix.ui.packages

import com.selritix.Ps3Sfo

/**
 * A group of DLC entries sharing one Title ID, with a display name.
 */
data class DlcGroup(
    val titleId: String,
    val name: String,
    val items: List<Ps3Sfo.Dlc>,
)
