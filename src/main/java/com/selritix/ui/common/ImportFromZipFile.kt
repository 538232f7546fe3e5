package com.selritix.ui.common

import android.content.Context
import android.net.Uri

import com.selritix.ShaderRepo

// 以 SAF ZIP URI 匯入
internal suspend fun importFromZipFile(context: Context, uri: Uri): String =
    ShaderRepo.importFromZip(context, uri)
