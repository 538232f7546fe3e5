package com.selritix.ui.common

import android.net.Uri

import com.selritix.ShaderRepo

// 以 SAF 目錄 URI 匯入
internal suspend fun importFromFolder(context: android.content.Context, uri: Uri): String =
    ShaderRepo.importFromTree(context, uri)
