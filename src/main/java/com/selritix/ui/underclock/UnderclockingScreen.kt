/*
 * Shows the core setting rows whose label key is the clock scale's, always in the global scope,
 * never a per-game one.
 */
package com.selritix.ui.underclock

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritix.config.SettingsScope
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen
import com.selritix.ui.settings.CORE_SETTINGS
import com.selritix.ui.settings.CoreSettingRows

/** The core's clock scale, the same global setting as the Performance category's. */
@Composable
fun UnderclockingScreen(onBack: () -> Unit) {
    ArmsScreen(str("nav.underclocking"), onBack) {
        // If that label key changes in CORE_SETTINGS, the filter matches nothing and the screen
        // shows no row.
        Column(Modifier.padding(16.dp)) { CoreSettingRows(SettingsScope.Global, CORE_SETTINGS.filter { it.labelKey == "perf.clocksScale.label" }) }
    }
}
