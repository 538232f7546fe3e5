package com.selritix.ui.common

import com.selritix.ShaderRepo

// 匯入後重新掃描並列出
internal fun listInstalledAfterImport(context: android.content.Context): List<ShaderRepo.InstalledPack> =
    ShaderRepo.listInstalled(context)
