package com.selritix.ui.packages

import androidx.compose.runtime.Composable
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

@Composable
fun PackageInstallerScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.packages"), onBack) {}
}
