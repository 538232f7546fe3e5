/*
 * Returns every row rebuilt with its freshly read installed version and recomputed stage.
 */
package com.selritix.ui.packages

import androidx.compose.runtime.MutableState

internal suspend fun rereadInstalled(
    rows: MutableState<List<UpdateRow>>,
): List<UpdateRow> = rows.value.map { r ->
    val ins = readInstalled(r.serial)
    r.copy(installed = ins, stage = stageFor(ins, r.newest))
}
