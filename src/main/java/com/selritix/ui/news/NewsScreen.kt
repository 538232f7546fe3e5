/*
 * Shows an ArmsScreen with the news title and back action, and an empty body.
 */
package com.selritix.ui.news

import androidx.compose.runtime.Composable
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

@Composable
fun NewsScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.news"), onBack) {}
}
