package com.selritix.input

import android.view.KeyEvent
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.edit
import com.selritix.runtime.MainActivityRuntime
import org.json.JSONObject

/**
 * How the player's inputs map to the emulated pad; the pad settings set the sticks' options.
 * Each player's keys are kept for every game, and a game may keep its own; a key nobody bound
 * presses the pad's button of the same code, so a gamepad works as it is.
 */
object ControllerMappings {
    /** The pad's buttons, by the code the core takes for each (Android's gamepad key codes). */
    enum class Action(val padCode: Int, val label: String) {
        CROSS(KeyEvent.KEYCODE_BUTTON_A, "✕"),
        CIRCLE(KeyEvent.KEYCODE_BUTTON_B, "○"),
        SQUARE(KeyEvent.KEYCODE_BUTTON_X, "□"),
        TRIANGLE(KeyEvent.KEYCODE_BUTTON_Y, "△"),
        L1(KeyEvent.KEYCODE_BUTTON_L1, "L1"),
        L2(KeyEvent.KEYCODE_BUTTON_L2, "L2"),
        L3(KeyEvent.KEYCODE_BUTTON_THUMBL, "L3"),
        R1(KeyEvent.KEYCODE_BUTTON_R1, "R1"),
        R2(KeyEvent.KEYCODE_BUTTON_R2, "R2"),
        R3(KeyEvent.KEYCODE_BUTTON_THUMBR, "R3"),
        START(KeyEvent.KEYCODE_BUTTON_START, "START"),
        SELECT(KeyEvent.KEYCODE_BUTTON_SELECT, "SELECT"),
        UP(KeyEvent.KEYCODE_DPAD_UP, "↑"),
        DOWN(KeyEvent.KEYCODE_DPAD_DOWN, "↓"),
        LEFT(KeyEvent.KEYCODE_DPAD_LEFT, "←"),
        RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT, "→"),
    }

    /** A direction of a physical stick; pushed past its threshold it may press a button instead of the pad's stick. */
    enum class StickDir(val label: String) { UP("↑"), DOWN("↓"), LEFT("←"), RIGHT("→") }

    /** What a key does in a running game besides the pad; one key each, for every player. */
    enum class Hotkey(val labelKey: String) { EXIT("hotkeys.exitToLauncher.label") }

    /** A capture is open in the pad settings: keys go to it, not to a game. */
    val padCapturing = mutableStateOf(false)

    /** The stick direction waiting for its key: the left stick or the right one, and the direction. */
    val captureStickDir = mutableStateOf<Pair<Boolean, StickDir>?>(null)

    /** Stick codes from here up are hotkeys; below, they are pad buttons. */
    private const val HOTKEY_CODE = 0x10000
    private const val PROFILES = "pad.profiles"
    private val prefs get() = MainActivityRuntime.prefs

    fun stickSwapXY(left: Boolean): Boolean = stickOption(left, "swapXY")
    fun stickInvertX(left: Boolean): Boolean = stickOption(left, "invertX")
    fun stickInvertY(left: Boolean): Boolean = stickOption(left, "invertY")

    private fun stickOption(left: Boolean, name: String) =
        prefs.getBoolean("pad.${if (left) "leftStick" else "rightStick"}.$name", false)

    /** Where [player]'s entries are kept: for the game [serial], or for every game. */
    private fun scope(player: Int, serial: String?) = "padmap.${serial ?: "global"}.$player."

    /** The game's own entry [name], else the one for every game. */
    private fun stored(player: Int, serial: String?, name: String): Int? =
        setOf(serial, null).map { scope(player, it) + name }.firstOrNull(prefs::contains)?.let { prefs.getInt(it, 0) }

    /** The key that presses [action] on [player]'s pad in the game [serial]. */
    fun keyFor(action: Action, player: Int, serial: String?): Int = stored(player, serial, action.name) ?: action.padCode

    fun bind(action: Action, keyCode: Int, player: Int, serial: String?) =
        prefs.edit { putInt(scope(player, serial) + action.name, keyCode) }

    /** The pad buttons that [keyCode] presses for [player]. */
    fun actionsFor(keyCode: Int, player: Int, serial: String?): List<Action> =
        Action.entries.filter { keyFor(it, player, serial) == keyCode }

    fun hotkeyKey(hotkey: Hotkey): Int = prefs.getInt("padmap.hotkey.${hotkey.name}", 0)

    fun bindHotkey(hotkey: Hotkey, keyCode: Int) = prefs.edit { putInt("padmap.hotkey.${hotkey.name}", keyCode) }

    fun hotkeyFor(keyCode: Int): Hotkey? = Hotkey.entries.firstOrNull { keyCode != 0 && hotkeyKey(it) == keyCode }

    /** A stick direction given a hotkey's key triggers that hotkey. */
    fun stickCodeForHotkey(hotkey: Hotkey): Int = HOTKEY_CODE + hotkey.ordinal

    /** A stick direction given [player]'s key presses the pad button that key presses; a key that presses none gives none. */
    fun stickCodeForPhysical(keyCode: Int, player: Int): Int? = actionsFor(keyCode, player, null).firstOrNull()?.padCode

    /** The hotkey that stick [code] triggers, or null for a pad button. */
    fun hotkeyOfStickCode(code: Int): Hotkey? = Hotkey.entries.getOrNull(code - HOTKEY_CODE)

    private fun stickName(left: Boolean, dir: StickDir) = "stick.${if (left) "L" else "R"}.${dir.name}"

    fun setCustomStickCode(left: Boolean, dir: StickDir, code: Int, player: Int, serial: String?) =
        prefs.edit { putInt(scope(player, serial) + stickName(left, dir), code) }

    /** What pushing [player]'s stick towards [dir] presses; null moves the pad's stick. */
    fun customStickCode(left: Boolean, dir: StickDir, player: Int, serial: String?): Int? = stored(player, serial, stickName(left, dir))

    fun endStickCapture() {
        captureStickDir.value = null
        padCapturing.value = false
    }

    /** Drops [player]'s keys and stick codes in the scope [serial]: those for every game, or the game's own. */
    fun resetPlayer(player: Int, serial: String?) = prefs.edit {
        prefs.all.keys.filter { it.startsWith(scope(player, serial)) }.forEach(::remove)
    }

    private fun storedProfiles() = JSONObject(prefs.getString(PROFILES, null) ?: "{}")

    fun listProfiles(): List<String> = storedProfiles().keys().asSequence().sorted().toList()

    /** Keeps [player]'s entries of the scope [serial] under [name]. */
    fun saveProfile(name: String, player: Int, serial: String?) {
        val prefix = scope(player, serial)
        val entries = JSONObject()
        prefs.all.filterKeys { it.startsWith(prefix) }.forEach { (key, value) -> entries.put(key.removePrefix(prefix), value) }
        prefs.edit { putString(PROFILES, storedProfiles().put(name, entries).toString()) }
    }

    /** Puts profile [name] in place of [player]'s entries of the scope [serial]. */
    fun loadProfile(name: String, player: Int, serial: String?) {
        val entries = storedProfiles().optJSONObject(name) ?: return
        resetPlayer(player, serial)
        prefs.edit { entries.keys().forEach { putInt(scope(player, serial) + it, entries.getInt(it)) } }
    }
}
