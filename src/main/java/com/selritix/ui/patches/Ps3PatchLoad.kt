/*
 * Fetches the PS3 patch list for a game serial by delegating directly to Ps3PatchRepo.list.
 */
package com.selritix.ui.patches

import com.selritix.Ps3PatchRepo

internal fun loadPs3Patches(serial: String): List<Ps3PatchRepo.Patch> =
    Ps3PatchRepo.list(serial)
