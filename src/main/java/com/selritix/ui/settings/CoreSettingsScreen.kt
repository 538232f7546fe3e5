package com.selritix.ui.settings

import android.content.pm.ActivityInfo
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritix.GameInfo
import com.selritix.config.ConfigStore
import com.selritix.config.SettingsScope
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.navigation.SettingsCategory
import com.selritix.ui.common.ArmsScreen
import com.selritix.ui.common.SettingChoice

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

/**
 * One core setting that ConfigStore holds: its name there, its label, the hub category it is filed
 * under, and its choices (value to name key); a switch when it has none.
 */
internal class CoreSetting(
    val name: String,
    val labelKey: String,
    val category: SettingsCategory,
    val choices: List<Pair<Any, String>> = emptyList(),
)

internal val CORE_SETTINGS = listOf(
    CoreSetting("ps3.accurateSpuRsv", "adv.accurateSpuRsv.label", SettingsCategory.Performance),
    CoreSetting("adpf", "perf.adpf.label", SettingsCategory.Performance),
    CoreSetting(
        "orientation", "renderer.orientation.label", SettingsCategory.Graphics,
        listOf(
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE to "renderer.orientation.landscape",
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT to "renderer.orientation.portrait",
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR to "renderer.orientation.auto",
        ),
    ),
)

/** [settings] as [scope] has them; "Clear" takes back a value that [scope] sets itself. */
@Composable
internal fun CoreSettingRows(scope: SettingsScope, settings: List<CoreSetting>) {
    ConfigStore.revision.intValue
    val own = ConfigStore.valuesOf(scope)
    val values = ConfigStore.resolve(scope)
    settings.forEach { setting ->
        val set = { value: Any? -> ConfigStore.set(scope, setting.name, value) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                if (setting.choices.isEmpty()) {
                    SwitchRow(values[setting.name] as Boolean, { set(it) }) { Text(str(setting.labelKey)) }
                } else {
                    SettingChoice(str(setting.labelKey), setting.choices.map { (value, key) -> value to str(key) }, values[setting.name], set)
                }
            }
            if (setting.name in own) TextButton({ set(null) }, content = lambdaClearOne)
        }
    }
}

/** The core's settings for [scope], with a search over their labels; [game] is the game whose own settings these are. */
@Composable
fun CoreSettingsScreen(onBack: () -> Unit, scope: SettingsScope, game: GameInfo?) {
    var query by remember { mutableStateOf("") }
    ArmsScreen(game?.title ?: str("nav.coreSettings"), onBack, actions = {
        TextButton({ ConfigStore.reset(scope) }, content = lambdaReset)
    }) {
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(query, { query = it }, Modifier.weight(1f), label = lambdaSearch, singleLine = true)
            if (query.isNotEmpty()) TextButton({ query = "" }, content = lambdaBack)
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            CoreSettingRows(scope, CORE_SETTINGS.filter { I18n.get(it.labelKey).contains(query.trim(), ignoreCase = true) })
        }
    }
}
