package com.selritix.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

/**
 * RowScope receivers let these labels be passed directly as button or row content.
 */
val lambdaExportSettings: @Composable RowScope.() -> Unit = { Text(str("info.exportSettings")) }

val lambdaImportSettings: @Composable RowScope.() -> Unit = { Text(str("info.importSettings")) }

val lambdaClearCustomName: @Composable RowScope.() -> Unit = { Text(str("info.customName.clear")) }

val lambdaRemoveCover: @Composable RowScope.() -> Unit = { Text(str("info.removeCover")) }
