package com.selritix.ui.language

import androidx.compose.runtime.Composable
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

@Composable
fun LanguageScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.language"), onBack) {}
}
