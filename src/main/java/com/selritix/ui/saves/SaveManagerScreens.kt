package com.selritix.ui.saves

import androidx.compose.runtime.Composable
import com.selritix.GameInfo
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

@Composable
fun SaveManagerScreen(onBack: () -> Unit, game: GameInfo?) {
    ArmsScreen(str("nav.saves"), onBack) {}
}
