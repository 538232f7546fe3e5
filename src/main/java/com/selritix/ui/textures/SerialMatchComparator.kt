package com.selritix.ui.textures

import com.selritix.TextureCatalog

/**
 * Orders packs that [TextureCatalog.Pack.matchesSerial] the target serial ahead of all others.
 */
internal class SerialMatchComparator(private val serial: String) : Comparator<TextureCatalog.Pack> {
    override fun compare(a: TextureCatalog.Pack, b: TextureCatalog.Pack): Int {
        // Reversed arguments put matches first; ties give 0, keeping stable-sort order.
        return compareValues(b.matchesSerial(serial), a.matchesSerial(serial))
    }
}
