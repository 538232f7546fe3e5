package com.selritix.ui.touch

import android.view.KeyEvent
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.edit
import com.selritix.EmuState
import com.selritix.input.Lightgun
import com.selritix.runtime.MainActivityRuntime
import com.torbevo.NativeApp
import org.json.JSONArray
import org.json.JSONObject

/**
 * The on-screen controls over a running game: their settings and layout, kept in prefs. The layout
 * on screen is the running game's own, else the one saved for every game, else [DEFAULT_LAYOUT];
 * profiles are named layouts to switch between.
 */
object TouchControls {
    private const val LAYOUT = "touch.layout"
    private const val PROFILES = "touch.profiles"
    private const val GLIDE = "touch.glideMode"
    private const val MACRO = "touch.macro."

    /** What a finger that slides from a button onto others holds, with multi-touch buttons on. */
    enum class GlideMode { FOLLOW, HOLD_FIRST, HOLD_ALL }

    /** The controls are visible; a touch on the game surface brings them back. */
    val visible: MutableState<Boolean> = mutableStateOf(true)

    /** The layout editor is open. */
    val editMode: MutableState<Boolean> = mutableStateOf(false)

    /** The layout on screen; the editor changes it, save stores it. */
    internal val layout = mutableStateOf(DEFAULT_LAYOUT)
    val selectedButton = mutableStateOf<TouchButtonId?>(null)
    val profileDialogOpen = mutableStateOf(false)

    val faceMultiTouch = mutableStateOf(false)
    val floatingStick = mutableStateOf(false)
    val fullHalfSticks = mutableStateOf(false)
    val fullHalfKeepLeftStick = mutableStateOf(false)
    val gridSnap = mutableStateOf(false)
    val glideMode = mutableStateOf(GlideMode.FOLLOW)
    private val flags = mapOf(
        "touch.faceMultiTouch" to faceMultiTouch,
        "touch.floatingStick" to floatingStick,
        "touch.fullHalfSticks" to fullHalfSticks,
        "touch.fullHalfKeepLeftStick" to fullHalfKeepLeftStick,
        "touch.gridSnap" to gridSnap,
    )

    val opacity = mutableFloatStateOf(0.7f)

    /** Seconds without a touch after which the controls fade; 0 keeps them on screen. */
    internal var hideAfterSeconds = 0

    /** Fingers on the overlay now. */
    val pointersDown = mutableIntStateOf(0)
    val pressureModifierHeld = mutableStateOf(false)

    /** The pad button that the analog extra button, and the left stick's finger inside it, hold. */
    val analogExtraKeycode = mutableIntStateOf(KeyEvent.KEYCODE_BUTTON_THUMBL)
    private var analogExtraHolds = 0
    private val macroOwners = HashMap<TouchButtonId, MutableSet<String>>()

    val editorPanelCollapsed = mutableStateOf(false)

    /** The editor panel's offset x, y and scale, in landscape and in portrait. */
    private val panels = List(2) { List(3) { mutableFloatStateOf(if (it == 2) 1f else 0f) } }

    private val prefs get() = MainActivityRuntime.prefs

    /** Reads the settings; the activity calls it when it starts. */
    fun load() {
        flags.forEach { (key, state) -> state.value = prefs.getBoolean(key, false) }
        glideMode.value = GlideMode.entries.firstOrNull { it.name == prefs.getString(GLIDE, null) } ?: GlideMode.FOLLOW
        hideAfterSeconds = prefs.getInt("touch.hideAfterSeconds", 0)
        Lightgun.load()
    }

    fun onSurfaceTouched() {
        visible.value = true
    }

    fun noteTouchInteraction() {
        visible.value = true
    }

    private fun setFlag(key: String, on: Boolean) {
        flags.getValue(key).value = on
        prefs.edit { putBoolean(key, on) }
    }

    fun setFaceMultiTouch(on: Boolean) = setFlag("touch.faceMultiTouch", on)
    fun setFloatingStick(on: Boolean) = setFlag("touch.floatingStick", on)
    fun setFullHalfSticks(on: Boolean) = setFlag("touch.fullHalfSticks", on)
    fun setFullHalfKeepLeftStick(on: Boolean) = setFlag("touch.fullHalfKeepLeftStick", on)
    fun setGridSnap(on: Boolean) = setFlag("touch.gridSnap", on)

    fun setGlideMode(mode: GlideMode) {
        glideMode.value = mode
        prefs.edit { putString(GLIDE, mode.name) }
    }

    /** The running game's layout key; null with no game. */
    private fun gameKey(): String? = MainActivityRuntime.currentGame.value?.settingsKey
        ?.takeIf { MainActivityRuntime.eState.value != EmuState.STOPPED }?.let { "$LAYOUT.game.$it" }

    /** Shows the stored layout for the running game. */
    internal fun loadLayout() {
        val stored = gameKey()?.let { prefs.getString(it, null) } ?: prefs.getString(LAYOUT, null)
        layout.value = stored?.let(::decode) ?: DEFAULT_LAYOUT
        selectedButton.value = null
    }

    internal fun updateButton(id: TouchButtonId, transform: (TouchButtonCfg) -> TouchButtonCfg) {
        layout.value = layout.value.map { if (it.id == id) transform(it) else it }
    }

    /** Stores the layout on screen as the running game's own. */
    fun saveLiveLayoutToActive() = prefs.edit { putString(gameKey() ?: LAYOUT, encode(layout.value)) }

    fun discardEdits() = loadLayout()

    fun exitEditMode() {
        editMode.value = false
        selectedButton.value = null
    }

    fun resetActiveToDefault() {
        layout.value = DEFAULT_LAYOUT
        prefs.edit { remove(LAYOUT) }
    }

    /** The running game drops its own layout and follows the one for every game. */
    fun clearGameLayoutIfRunning() {
        gameKey()?.let { prefs.edit { remove(it) } }
    }

    private fun storedProfiles() = JSONObject(prefs.getString(PROFILES, null) ?: "{}")

    fun profiles(): List<String> = storedProfiles().keys().asSequence().sorted().toList()

    /** Keeps the layout on screen as profile [name]. */
    fun saveProfile(name: String) {
        prefs.edit { putString(PROFILES, storedProfiles().put(name, encode(layout.value)).toString()) }
    }

    /** Profile [name] becomes the layout for every game, the running one included. */
    fun useProfile(name: String) {
        val stored = storedProfiles().getString(name)
        layout.value = decode(stored)
        prefs.edit { putString(LAYOUT, stored) }
        clearGameLayoutIfRunning()
    }

    private fun encode(layout: List<TouchButtonCfg>): String =
        JSONObject().apply { layout.forEach { put(it.id.name, JSONArray().put(it.xFrac.toDouble()).put(it.yFrac.toDouble())) } }.toString()

    private fun decode(stored: String): List<TouchButtonCfg> {
        val json = JSONObject(stored)
        return DEFAULT_LAYOUT.map { d ->
            json.optJSONArray(d.id.name)?.let { d.copy(xFrac = it.getDouble(0).toFloat(), yFrac = it.getDouble(1).toFloat()) } ?: d
        }
    }

    private fun panel(isLandscape: Boolean) = panels[if (isLandscape) 0 else 1]
    fun editorPanelDx(isLandscape: Boolean): MutableFloatState = panel(isLandscape)[0]
    fun editorPanelDy(isLandscape: Boolean): MutableFloatState = panel(isLandscape)[1]
    fun editorPanelScale(isLandscape: Boolean): MutableFloatState = panel(isLandscape)[2]

    fun resetEditorPanel(isLandscape: Boolean) {
        panel(isLandscape).forEachIndexed { i, s -> s.floatValue = if (i == 2) 1f else 0f }
    }

    /** Counts the holders of the analog extra key; true when the key has to go down or up. */
    fun noteAnalogExtraHold(held: Boolean): Boolean {
        if (!held && analogExtraHolds == 0) return false
        analogExtraHolds += if (held) 1 else -1
        return analogExtraHolds == (if (held) 1 else 0)
    }

    /** The physical key that macro [button] presses; the pad settings capture it. */
    fun setMacroPhysicalCode(button: TouchButtonId, keyCode: Int) = prefs.edit { putInt(MACRO + button.name, keyCode) }
    fun macroPhysicalCode(button: TouchButtonId): Int = prefs.getInt(MACRO + button.name, 0)

    /**
     * Presses or releases macro [id] for [owner] (its button, or a glide). Held by both, it is
     * released once both have let go; an unset macro sends nothing.
     */
    fun fireMacro(id: TouchButtonId, owner: String, pressed: Boolean, emit: (keyCode: Int, down: Boolean) -> Unit) {
        val owners = macroOwners.getOrPut(id) { HashSet() }
        val wasDown = owners.isNotEmpty()
        if (pressed) owners += owner else owners -= owner
        val code = prefs.getInt(MACRO + id.name, 0)
        if (owners.isNotEmpty() != wasDown && code != 0) emit(code, !wasDown)
    }

    /** Held buttons press at the pad settings' pressure while the pressure modifier is held, else fully. */
    fun reapplyPressureToHeldButtons() =
        NativeApp.setPadPressure(0, if (pressureModifierHeld.value) prefs.getInt("pad.pressureAmount", 50) else 100)
}
