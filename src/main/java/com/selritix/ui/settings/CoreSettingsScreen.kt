/*
 * Builds the core settings screens from one fixed table of CoreSetting entries, each naming a
 * ConfigStore key, a label key, a default and a kind. CoreSettingRows draws each entry for a
 * SettingsScope: a slider when it has a range, a switch when it has neither range nor choices, and
 * a choice list otherwise. It reads the resolved values to show and the scope's own values to
 * decide where Clear appears. CoreSettingsPage splits one category's entries under the headings of
 * the settings search index. CoreSettingsScreen shows the whole table as a flat list filtered by a
 * typed query, with an action that resets the scope.
 */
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
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.selritix.GameInfo
import com.selritix.config.ConfigStore
import com.selritix.config.SettingsScope
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.navigation.SettingsCategory
import com.selritix.ui.common.ArmsScreen
import com.selritix.ui.common.SettingChoice
import com.selritix.ui.settingshub.SETTINGS_SEARCH_INDEX
import kotlin.math.roundToInt

val searchLabel = @Composable { Text(str("action.search")) }

/**
 * The RowScope receiver lets these labels go straight into a TextButton's content slot.
 */
val clearOneLabel: @Composable RowScope.() -> Unit = {
    Text(str("core.settings.clearOne"), style = MaterialTheme.typography.labelSmall)
}

val resetLabel: @Composable RowScope.() -> Unit = {
    Text(str("action.reset"), style = MaterialTheme.typography.labelSmall)
}

val backLabel: @Composable RowScope.() -> Unit = { Text(str("action.back")) }

val librariesSearchLabel = @Composable { Text(str("core.settings.libraries.search")) }

/**
 * One core setting that ConfigStore holds: its name there, its label, its value where nothing sets it,
 * and its kind: a choice of [choices] (value to name key), a number in [range], or a switch with neither.
 */
internal class CoreSetting(
    val name: String,
    val labelKey: String,
    val default: Any,
    val choices: List<Pair<Any, String>> = emptyList(),
    val range: IntRange? = null,
)

/** A setting that the core takes at boot, named after its label key; a choice's first option is its default. */
private fun ps3(labelKey: String, vararg options: String, default: Any = options.first(), range: IntRange? = null) =
    CoreSetting("ps3." + labelKey.removeSuffix(".label"), labelKey, default, options.map { it to "core.option.$it" }, range)

/** Every core setting, in the settings search index's order; its categories' pages show them under its headings. */
internal val CORE_SETTINGS = listOf(
    ps3("perf.displayResolution.label", "native", "1080p", "720p"),
    ps3("perf.screenRes.label", default = 100, range = 25..100),
    CoreSetting("sustainedPerformance", "perf.sustainedPerformance.label", false),
    CoreSetting("adpf", "perf.adpf.label", true),
    ps3("renderer.gpuTurbo.label", default = false),
    ps3("perf.silenceLogs.label", default = false),
    ps3("perf.scheduler.label", "os", "emulator"),
    ps3("perf.ppuDecoder.label", "llvm", "interpreter"),
    ps3("perf.spuDecoder.label", "llvm", "interpreter"),
    ps3("perf.spuBlockSize.label", "safe", "mega", "giga"),
    ps3("perf.preferredSpuThreads.label", default = 0, range = 0..6),
    ps3("perf.llvmThreads.label", default = 0, range = 0..16),
    ps3("perf.maxSpursThreads.label", default = 6, range = 1..6),
    ps3("perf.clocksScale.label", default = 100, range = 10..300),
    ps3("perf.spuCache.label", default = true),
    ps3("perf.llvmPrecompile.label", default = true),
    ps3("perf.spuLoopDetection.label", default = false),
    ps3("perf.accurateSpuDma.label", default = false),
    ps3("perf.savestateCompatible.label", default = false),
    CoreSetting("ps3.accurateSpuRsv", "adv.accurateSpuRsv.label", true),
    ps3("adv.accurateCacheLine.label", default = false),
    ps3("adv.xfloat.label", default = false),
    ps3("renderer.upscale.label", default = 100, range = 50..300),
    ps3("renderer.upscale.customScale", default = 100, range = 25..800),
    ps3("renderer.consoleAspect.label", "16:9", "4:3"),
    ps3("renderer.displayMode.label", "fit", "stretch"),
    ps3("renderer.screenAspect.label", "auto", "16:9", "4:3", "custom"),
    // Width by height, in hundredths.
    ps3("renderer.screenAspect.customValue", default = 178, range = 100..300),
    ps3("renderer.ps3Resolution.label", "720p", "1080p", "480p"),
    CoreSetting(
        "orientation", "renderer.orientation.label", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
        listOf(
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE to "renderer.orientation.landscape",
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT to "renderer.orientation.portrait",
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR to "renderer.orientation.auto",
        ),
    ),
    ps3("renderer.portraitPosition.label", "top", "centre", "bottom"),
    ps3("renderer.outputScaling.label", "bilinear", "nearest", "fsr", "sgsr"),
    ps3("renderer.cas.sharpness.fsr", default = 50, range = 0..100),
    ps3("renderer.cas.sharpness.sgsr", default = 50, range = 0..100),
    ps3("renderer.cas.sharpness.label", default = 50, range = 0..100),
    ps3("renderer.aniso.label", "auto", "2x", "4x", "8x", "16x"),
    ps3("renderer.writeColorBuffers.label", default = false),
    ps3("renderer.writeDepthBuffer.label", default = false),
    ps3("renderer.readColorBuffers.label", default = false),
    ps3("renderer.readDepthBuffer.label", default = false),
    ps3("renderer.strictRendering.label", default = false),
    ps3("renderer.multithreadedRsx.label", default = false),
    ps3("renderer.disableZcull.label", default = false),
    ps3("renderer.relaxedZcull.label", default = false),
    ps3("renderer.shaderMode.label", "async", "sync", "interpreter"),
    ps3("renderer.blendingMode.label", "fast", "accurate"),
    ps3("renderer.msaa.label", "off", "2x", "4x"),
    // In MB.
    ps3("renderer.vramLimit.label", default = 4096, range = 256..4096),
    ps3("renderer.asyncTexStream.label", default = false),
    ps3("renderer.overlayArt.label", default = true),
    ps3("renderer.overlayArt.opacity", default = 100, range = 0..100),
    ps3("audio.volume.label", default = 100, range = 0..100),
    ps3("audio.mute.label", default = false),
    ps3("audio.synchronization.label", default = false),
    ps3("audio.recordingcompat.label", default = false),
    // In milliseconds.
    ps3("audio.buffer.label", default = 100, range = 20..250),
    ps3("audio.renderer.label", "cubeb", "off"),
    ps3("audio.format.label", "stereo", "5.1", "7.1"),
    ps3("audio.channels.label", default = 2, range = 1..8),
    ps3("audio.cubebBackend.label", "aaudio", "opensl"),
    CoreSetting(
        "pad.deviceClass", "pad.deviceClass.label", 0,
        listOf("standard", "guitar", "drums", "dj", "danceMat", "navigation").mapIndexed { i, it -> i to "core.option.$it" },
    ),
    ps3("overlay.fontSize.label", default = 10, range = 6..30),
    ps3("overlay.osdColor.label", "white", "yellow", "green"),
    ps3("overlay.uiSize.label", default = 100, range = 50..200),
    ps3("overlay.uiFontSize.label", default = 100, range = 50..200),
    ps3("overlay.enabled.label", default = false),
    ps3("overlay.detail.label", "low", "medium", "high"),
    ps3("overlay.position.label", "topLeft", "topRight", "bottomLeft", "bottomRight"),
    ps3("overlay.opacity.label", default = 70, range = 0..100),
    ps3("overlay.framerateGraph.label", default = false),
    ps3("overlay.frametimeGraph.label", default = false),
    ps3("overlay.toggle.onScreenNotifications", default = true),
    ps3("overlay.toggle.fastForwardPopups", default = true),
    ps3("overlay.toggle.temps", default = false),
    // In seconds.
    ps3("overlay.tempInterval.label", default = 2, range = 1..10),
    ps3("adv.accurateRsxRsv.label", default = false),
    ps3("adv.ppuRsvPriority.label", default = false),
    ps3("adv.spuVerification.label", default = true),
    ps3("adv.preciseSpuVerification.label", default = false),
    ps3("adv.ppuNan.label", default = false),
    ps3("adv.accurateDfma.label", default = true),
    ps3("adv.dazFtz.label", default = false),
    ps3("adv.sleepTimers.label", "fast", "accurate"),
    ps3("adv.hleLwmutex.label", default = false),
    ps3("adv.debugConsole.label", default = false),
    ps3("adv.consoleLanguage.label", "en", "ja", "fr", "de", "es", "it"),
    ps3("adv.consoleRegion.label", "americas", "europe", "japan", "asia"),
    ps3("adv.keyboardType.label", "en", "ja", "fr", "de"),
    ps3("adv.dateFormat.label", "ymd", "dmy", "mdy"),
    ps3("adv.timeFormat.label", "24h", "12h"),
)

/** [settings] as [scope] has them; "Clear" takes back a value that [scope] sets itself. */
@Composable
internal fun CoreSettingRows(scope: SettingsScope, settings: List<CoreSetting>) {
    // The value is read only to make this composable depend on the store's revision, so the rows
    // are drawn again after any change to the store.
    ConfigStore.revision.intValue
    // Only names in this map get a Clear button, so a row shows Clear just where the scope holds
    // its own value.
    val own = ConfigStore.valuesOf(scope)
    // The casts below rely on this map giving every listed name a value of its setting's kind: an
    // Int for a ranged setting and a Boolean for a switch. A missing or differently typed value
    // would throw during composition.
    val values = ConfigStore.resolve(scope)
    settings.forEach { setting ->
        val set = { value: Any? -> ConfigStore.set(scope, setting.name, value) }
        // The setting's control and its optional Clear button share one row.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the control all the width the Clear button leaves free, so rows with
            // and without Clear line up on the left.
            Box(Modifier.weight(1f)) {
                val label = str(setting.labelKey)
                val range = setting.range
                // A range takes precedence over choices, so a setting given both would be drawn as
                // a slider.
                if (range != null) Column {
                    // The drag moves the shown value; the setting is stored once, where the drag ends.
                    val value = values[setting.name] as Int
                    // Keying on the stored value restarts the drag state whenever the store
                    // changes, for example after Clear or Reset. During a drag the stored value
                    // stays the same, so the dragged position is kept. For example, with a stored
                    // 100, a drag to 151.6 shows 152 and stores 152 on release.
                    var dragged by remember(setting.name, value) { mutableFloatStateOf(value.toFloat()) }
                    Text("$label: ${dragged.roundToInt()}")
                    // The slider has no steps and moves through floats; values are rounded only
                    // for the label and for the value that is stored. For the upscale setting the
                    // track runs from 50f to 300f.
                    Slider(
                        dragged, { dragged = it },
                        Modifier.semantics { contentDescription = label },
                        onValueChangeFinished = { set(dragged.roundToInt()) },
                        valueRange = range.first.toFloat()..range.last.toFloat(),
                    )
                } else if (setting.choices.isEmpty()) {
                    // A setting with neither range nor choices is treated as a switch, so its
                    // resolved value must be a Boolean.
                    SwitchRow(values[setting.name] as Boolean, { set(it) }) { Text(label) }
                } else {
                    // Choice values keep their own types: strings for most settings, and
                    // ActivityInfo constants or indexes for orientation and device class. The
                    // selected value is stored as it is, and only the names are translated.
                    SettingChoice(label, setting.choices.map { (value, key) -> value to str(key) }, values[setting.name], set)
                }
            }
            // Passing null takes back the scope's own value, so the row falls back to whatever
            // resolve gives without it.
            if (setting.name in own) TextButton({ set(null) }, content = clearOneLabel)
        }
    }
}

/** [category]'s core settings for [scope], in the search index's order, under those of its headings that have any. */
@Composable
internal fun CoreSettingsPage(scope: SettingsScope, category: SettingsCategory) {
    // The grouping is computed again only when the category changes, not on every recomposition.
    val groups = remember(category) {
        // The mapNotNull lambda changes this variable as it walks the index in order, so each
        // setting is paired with the last heading seen before it.
        var heading: String? = null
        // An entry whose text contains ".section." or ends in ".title" becomes the current heading
        // and yields nothing. Any other entry is kept only if a CoreSetting has that label key.
        // groupBy keeps the headings in their first order and drops headings with nothing under
        // them. For example, the sequence [section A, x, y, section B, section C, z] gives A with
        // [x, y] and C with [z]. Settings that come before any heading fall under null and are
        // shown with no heading.
        SETTINGS_SEARCH_INDEX.filter { it.category == category }.mapNotNull { entry ->
            if (".section." in entry.text || entry.text.endsWith(".title")) null.also { heading = entry.text }
            else CORE_SETTINGS.firstOrNull { it.labelKey == entry.text }?.let { heading to it }
        }.groupBy({ it.first }, { it.second })
    }
    groups.forEach { (heading, settings) ->
        heading?.let { Heading(it) }
        // Each group builds its own rows, and each of those reads the store again.
        CoreSettingRows(scope, settings)
    }
}

/** The core's settings for [scope], with a search over their labels; [game] is the game whose own settings these are. */
@Composable
fun CoreSettingsScreen(onBack: () -> Unit, scope: SettingsScope, game: GameInfo?) {
    // The query is kept across recompositions but starts empty each time the screen enters
    // composition.
    var query by remember { mutableStateOf("") }
    // The title is the game's title when a game is given and the generic name otherwise. Reset
    // clears the whole scope, not one setting.
    ArmsScreen(game?.title ?: str("nav.coreSettings"), onBack, actions = {
        TextButton({ ConfigStore.reset(scope) }, content = resetLabel)
    }) {
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(query, { query = it }, Modifier.weight(1f), label = searchLabel, singleLine = true)
            // This button empties the query and is shown only while the query has text.
            if (query.isNotEmpty()) TextButton({ query = "" }, content = backLabel)
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The query is trimmed and compared without regard to case against each translated
            // label. An empty or blank query matches every setting. The results form one flat list
            // in table order, with no headings.
            CoreSettingRows(scope, CORE_SETTINGS.filter { I18n.get(it.labelKey).contains(query.trim(), ignoreCase = true) })
        }
    }
}
