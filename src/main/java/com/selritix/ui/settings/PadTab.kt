/*
 * Pad settings: per-player keys for pad buttons and touch macros, pad profiles, touch control
 * options, stick direction bindings with their switches, gyro and hotkeys. The sections list
 * chooses which groups appear. A tap on a key row sets one of four capture holders. While any is
 * set, focus moves to the scrolling column, whose preview key handler gives each key first to
 * captureHotkey and otherwise to the PadTabKeyCapture handler. Stored keys bump refreshToken,
 * which this composable reads, so every row shows its new binding. ControllerMappings.padCapturing
 * mirrors whether a capture is active.
 */
package com.selritix.ui.settings

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.core.content.edit
import com.selritix.GameInfo
import com.selritix.config.SettingsScope
import com.selritix.i18n.str
import com.selritix.input.ControllerMappings
import com.selritix.input.ControllerMappings.Hotkey
import com.selritix.input.PadRouter
import com.selritix.input.Lightgun
import com.selritix.navigation.SettingsCategory
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.controls.ControllerSection
import com.selritix.ui.touch.TouchButtonId
import com.selritix.ui.touch.TouchControls
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * The four macro buttons listed in order.
 */
private val MACROS = listOf(TouchButtonId.MACRO1, TouchButtonId.MACRO2, TouchButtonId.MACRO3, TouchButtonId.MACRO4)

/**
 * The pad settings' [sections]: each player's keys for the pad's buttons and the touch macros,
 * profiles of them, and the touch controls' settings; what the sticks' directions press, their
 * options and the gyro; the hotkeys. With a [game], keys and sticks are that game's own. A tap on a
 * row waits for the key to give it.
 */
@Composable
fun PadTab(game: GameInfo?, sections: List<ControllerSection>) {
    val scope = rememberCoroutineScope()
    // 0-based player being edited. The chips show it as p + 1.
    val editPlayer = remember { mutableIntStateOf(0) }
    val refreshToken = remember { mutableIntStateOf(0) }
    val capture = remember { mutableStateOf<ControllerMappings.Action?>(null) }
    val macroCapture = remember { mutableStateOf<TouchButtonId?>(null) }
    val hotkeyCapture = remember { mutableStateOf<Hotkey?>(null) }
    // Shared holder from ControllerMappings rather than remembered here, so it outlives this tab.
    val stickCapture = ControllerMappings.captureStickDir
    val serial = game?.serial
    // Rebuilt for each game serial. The serial is passed as a lambda and the capture holders by
    // reference.
    val keys = remember(serial) { PadTabKeyCapture(macroCapture, refreshToken, stickCapture, editPlayer, { serial }, capture) }
    val focus = remember { FocusRequester() }
    val capturing = capture.value != null || macroCapture.value != null || stickCapture.value != null || hotkeyCapture.value != null
    // Published after each successful composition, so ControllerMappings.padCapturing follows the
    // local capture holders.
    SideEffect { ControllerMappings.padCapturing.value = capturing }
    // The keys go to the capture through the focus, whichever row was tapped.
    LaunchedEffect(capturing) { if (capturing) focus.requestFocus() }
    // The block's result is what runs when the tab leaves composition.
    DisposableEffect(Unit) { PadTabDisposeResult() }
    val profiles = remember { mutableStateOf(emptyList<String>()) }
    LaunchedEffect(Unit) { loadPadProfiles(profiles) }
    val player = editPlayer.intValue
    // Read here, so that every row shows its new key once a capture has stored it.
    refreshToken.intValue
    Column(
        Modifier.fillMaxSize()
            .onPreviewKeyEvent { captureHotkey(it, hotkeyCapture, refreshToken) || keys(it) }
            .focusRequester(focus).focusable()
            .verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (capturing) Text(str("pad.capture.prompt"), color = MaterialTheme.colorScheme.primary)
        // The core controls and player picker are skipped only when the sections list holds
        // nothing but Hotkeys.
        if (sections.any { it != ControllerSection.Hotkeys }) {
            CoreSettingsPage(SettingsScope.of(game), SettingsCategory.Controls)
            Heading("pad.editing.label")
            // mod stays non-negative, unlike %. Stepping back from player 0 gives MAX_PLAYERS - 1,
            // and stepping forward from the last player gives 0.
            val step = { by: Int -> editPlayer.intValue = (player + by).mod(PadRouter.MAX_PLAYERS) }
            Row(
                Modifier.focusable().onKeyEvent(ControllerKeyHandler(null, { step(-1) }, { step(1) })),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                repeat(PadRouter.MAX_PLAYERS) { p -> FilterChip(p == player, { editPlayer.intValue = p }, { Text("${p + 1}") }) }
            }
        }
        if (ControllerSection.Buttons in sections) {
            Heading("pad.section.buttonMapping")
            ControllerMappings.Action.entries.forEach { action ->
                KeyRow(action.label, keyName(ControllerMappings.keyFor(action, player, serial)), capture.value == action) {
                    capture.value = action
                }
            }
            Heading("pad.section.macros")
            MACROS.forEach { macro ->
                KeyRow(macro.label, keyName(TouchControls.macroPhysicalCode(macro)), macroCapture.value == macro) {
                    macroCapture.value = macro
                }
            }
            // After a reset or a profile load, the counter is bumped so every row re-reads its
            // key.
            OutlinedButton({ ControllerMappings.resetPlayer(player, serial); refreshToken.intValue++ }) { Text(str("action.reset")) }
            Heading("pad.section.padProfiles")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                profiles.value.forEach { name ->
                    OutlinedButton({ ControllerMappings.loadProfile(name, player, serial); refreshToken.intValue++ }) { Text(name) }
                }
            }
            // Remembered inside the if, so the typed profile name lasts only while the Buttons
            // section is shown.
            var name by remember { mutableStateOf("") }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(name, { name = it }, Modifier.weight(1f), placeholder = { Text(str("touch.profiles.namePlaceholder")) })
                OutlinedButton({
                    // Saved under the trimmed name; the button stays disabled for a blank one. The
                    // profile list is then loaded again.
                    ControllerMappings.saveProfile(name.trim(), player, serial)
                    name = ""
                    scope.launch { loadPadProfiles(profiles) }
                }, enabled = name.isNotBlank()) { Text(str("action.save")) }
            }
            OnScreenControls()
        }
        if (ControllerSection.Motion in sections) {
            // Left stick first. side builds the keys, such as "pad.leftStick.label" and
            // "pad.leftStick.invertX".
            listOf(true, false).forEach { left ->
                val side = if (left) "leftStick" else "rightStick"
                Heading("pad.$side.label")
                ControllerMappings.StickDir.entries.forEach { dir ->
                    val code = ControllerMappings.customStickCode(left, dir, player, serial)
                    // A direction with no custom code shows "—". The capture holder keeps the pair
                    // (left, dir).
                    KeyRow("${if (left) "L" else "R"} ${dir.label}", code?.let { stickCodeName(it) } ?: "—", stickCapture.value == (left to dir)) {
                        stickCapture.value = left to dir
                    }
                }
                listOf("swapXY", "invertX", "invertY").forEach { PrefSwitch("pad.$side.$it") }
            }
            Heading("pad.gyro.section")
            PrefSwitch("pad.gyro.enabled")
        }
        if (ControllerSection.Hotkeys in sections) {
            // Defaults to on, while the other switches default to off.
            PrefSwitch("hotkeys.backOpensMenu", true)
            Hotkey.entries.forEach { hotkey ->
                KeyRow(str(hotkey.labelKey), keyName(ControllerMappings.hotkeyKey(hotkey)), hotkeyCapture.value == hotkey) {
                    hotkeyCapture.value = hotkey
                }
            }
        }
    }
}

/** The touch controls' settings, read by the overlay, the light gun and the pressure button. */
@Composable
private fun OnScreenControls() {
    val prefs = MainActivityRuntime.prefs
    Heading("pad.section.onScreenControls")
    PrefSwitch("lightgun.enabled") { Lightgun.enabled.value = it }
    Text(str("pad.pressureAmount.label"))
    // Kept as an Int from 0 to 100, default 50. The slider moves freely and is only saved when the
    // drag ends, rounded, so 49.6 is stored as 50.
    var pressure by remember { mutableFloatStateOf(prefs.getInt("pad.pressureAmount", 50).toFloat()) }
    Slider(pressure, { pressure = it }, valueRange = 0f..100f, onValueChangeFinished = {
        prefs.edit { putInt("pad.pressureAmount", pressure.roundToInt()) }
    })
    Text(str("touch.hideAfter.label"))
    var hideAfter by remember { mutableIntStateOf(TouchControls.hideAfterSeconds) }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // 0 is shown as "never". Other values go into the seconds text.
        listOf(0, 5, 10, 30).forEach { seconds ->
            FilterChip(hideAfter == seconds, {
                hideAfter = seconds
                // The live setting and the preference change together, so the overlay doesn't need
                // a restart.
                TouchControls.hideAfterSeconds = seconds
                prefs.edit { putInt("touch.hideAfterSeconds", seconds) }
            }, { Text(if (seconds == 0) str("touch.hideAfter.never") else str("touch.hideAfter.seconds").format(seconds)) })
        }
    }
}

/** A pad input [label] and the key it has; while [capturing], it waits for its key. */
@Composable
private fun KeyRow(label: String, key: String, capturing: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    Row(
        Modifier.fillMaxWidth().controllerFocusable("pad.$label", shape, onClick).clickable(onClick = onClick).padding(8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label)
        // "…" stands in for the key while this row waits for one.
        Text(if (capturing) "…" else key, color = MaterialTheme.colorScheme.primary)
    }
}

/** A switch kept in the preferences under [key]; its label's key is [key].label. */
@Composable
private fun PrefSwitch(key: String, default: Boolean = false, onChange: (Boolean) -> Unit = {}) {
    // Starts from the stored value, or from [default] when none is stored yet.
    var on by remember { mutableStateOf(MainActivityRuntime.prefs.getBoolean(key, default)) }
    SwitchRow(on, {
        on = it
        // Written before onChange, so the callback sees the new value already saved.
        MainActivityRuntime.prefs.edit { putBoolean(key, it) }
        onChange(it)
    }) { Text(str("$key.label")) }
}

/**
 * Code 0 means no key and shows "—". Otherwise the Android name loses its prefix, so
 * KEYCODE_BUTTON_A shows as BUTTON_A.
 */
private fun keyName(code: Int) = if (code == 0) "—" else AndroidKeyEvent.keyCodeToString(code).removePrefix("KEYCODE_")

/** What a stick direction presses: a hotkey, or the pad button's label. */
@Composable
private fun stickCodeName(code: Int): String = ControllerMappings.hotkeyOfStickCode(code)?.let { str(it.labelKey) }
    ?: ControllerMappings.Action.entries.firstOrNull { it.padCode == code }?.label ?: keyName(code)

/** The hotkey capture: like the pad's, it takes the first key pressed. */
private fun captureHotkey(event: KeyEvent, capture: MutableState<Hotkey?>, refresh: MutableIntState): Boolean {
    // False when no hotkey is being captured, so the event goes on to the pad capture.
    val hotkey = capture.value ?: return false
    val code = event.key.nativeKeyCode
    // Binds on key down with a known code. Key up and unknown codes leave the capture waiting.
    if (event.type == KeyEventType.KeyDown && code != 0) {
        ControllerMappings.bindHotkey(hotkey, code)
        capture.value = null
        refresh.intValue++
    }
    // Every event is consumed while a hotkey is captured, including the key up after the bind, so
    // none of them reaches other handlers.
    return true
}
