package com.selritix.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.GameInfo
import com.selritix.config.SettingsScope
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsScreen

/**
 * No RowScope receiver, so this fits plain composable slots.
 */
val lambdaSearch = @Composable { Text(str("action.search")) }

/**
 * The RowScope receiver fits row content slots like button bodies; labelSmall shrinks this label.
 */
val lambdaClearOne: @Composable RowScope.() -> Unit = {
    Text(str("core.settings.clearOne"), style = MaterialTheme.typography.labelSmall)
}

val lambdaReset: @Composable RowScope.() -> Unit = {
    Text(str("action.reset"), style = MaterialTheme.typography.labelSmall)
}

val lambdaBack: @Composable RowScope.() -> Unit = { Text(str("action.back")) }

val lambdaLibrariesSearch = @Composable { Text(str("core.settings.libraries.search")) }

/** The core's settings for [scope]; [game] is the game whose per-game settings are shown. */
@Composable
fun CoreSettingsScreen(onBack: () -> Unit, scope: SettingsScope, game: GameInfo?) {
    ArmsScreen(str("nav.coreSettings"), onBack) {}
}
