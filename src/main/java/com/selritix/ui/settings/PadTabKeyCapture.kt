/*
 * Turns a key press into a saved binding while the settings UI has a capture pending. The UI arms
 * a capture by setting one of the shared states; this callback writes the code through
 * TouchControls or ControllerMappings, clears or ends that capture and bumps refreshToken so
 * readers of the token see the change. Edits use the player in editPlayer and the serial returned
 * by liveEditSerial at the moment of the press.
 */
package com.selritix.ui.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type
import com.selritix.input.ControllerMappings
import com.selritix.ui.touch.TouchButtonId
import com.selritix.ui.touch.TouchControls

// Routes a pressed key to the active capture: touch macro first, then stick direction, then action binding.
internal class PadTabKeyCapture(
    private val macroCapture: MutableState<TouchButtonId?>,
    private val refreshToken: MutableIntState,
    private val stickCapture: MutableState<Pair<Boolean, ControllerMappings.StickDir>?>,
    private val editPlayer: MutableIntState,
    private val liveEditSerial: () -> String?,
    private val capture: MutableState<ControllerMappings.Action?>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val macroBtn = macroCapture.value
        if (macroBtn != null) {
            // While a capture is pending, key-up and other non-down events are consumed so they
            // never reach other handlers.
            if (event.type != KeyEventType.KeyDown) return true
            val code = event.key.nativeKeyCode
            // Code 0, the unknown key code, is swallowed and the capture stays armed for the next
            // key.
            if (code == 0) return true
            TouchControls.setMacroPhysicalCode(macroBtn, code)
            macroCapture.value = null
            refreshToken.intValue++
            return true
        }
        val side = stickCapture.value
        if (side != null) {
            if (event.type != KeyEventType.KeyDown) return true
            val code = event.key.nativeKeyCode
            if (code == 0) return true
            // A key bound to a hotkey maps to that hotkey's stick code; otherwise the physical
            // code is looked up for the edited player.
            val hk = ControllerMappings.hotkeyFor(code)
            val stick = if (hk != null) {
                ControllerMappings.stickCodeForHotkey(hk)
            } else {
                ControllerMappings.stickCodeForPhysical(code, player = editPlayer.intValue)
            }
            if (stick != null) {
                ControllerMappings.setCustomStickCode(side.first, side.second, stick, player = editPlayer.intValue, serial = liveEditSerial())
                ControllerMappings.endStickCapture()
                refreshToken.intValue++
            }
            // If no stick code matched, the key is still consumed and the stick capture stays
            // open.
            return true
        }
        // With no capture armed, false lets the event propagate normally.
        val action = capture.value ?: return false
        if (event.type != KeyEventType.KeyDown) return true
        val code = event.key.nativeKeyCode
        if (code == 0) return true
        ControllerMappings.bind(action, code, player = editPlayer.intValue, serial = liveEditSerial())
        capture.value = null
        refreshToken.intValue++
        return true
    }
}
