/*
 * Not a suspend function, so it runs on the caller's thread and returns ShaderRepo.listInstalled
 * unchanged.
 */
package com.selritix.ui.common

import com.selritix.ShaderRepo

// 列出已安裝清單
internal fun listInstalledPacks(context: android.content.Context): List<ShaderRepo.InstalledPack> {
    return ShaderRepo.listInstalled(context)
}
