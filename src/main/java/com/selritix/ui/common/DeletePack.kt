/*
 * Suspend wrapper that hands the pack straight to ShaderRepo.delete.
 */
package com.selritix.ui.common

import com.selritix.ShaderRepo

// 刪除指定 pack
internal suspend fun deletePack(pack: ShaderRepo.InstalledPack) {
    ShaderRepo.delete(pack)
}
