package com.selritix.ui.mods

import androidx.compose.runtime.Composable
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

/** The games that have mods; each opens its Mods settings. */
@Composable
fun ModLibraryScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.mods"), onBack) { ModLibraryList() }
}
