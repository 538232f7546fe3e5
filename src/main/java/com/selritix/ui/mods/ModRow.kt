/*
 * Pairs one game and its serial with mod and enabled counts.
 */
package com.selritix.ui.mods

import com.selritix.GameInfo

internal data class ModRow(val game: GameInfo, val serial: String, val modCount: Int, val enabledCount: Int)
