/*
 * Draws the on-screen controls over a running or paused game and their layout editor, reading and
 * writing the shared state held in TouchControls. When the game changes, the skin and that game's
 * layout are loaded; a gyroscope runs for as long as the overlay stays composed. While playing,
 * each control gets its own pointer handler, unless glide is on; then one full-size layer handles
 * buttons, macros, pressure and the d-pad, and the controls only draw the pressed set and d-pad
 * state that this layer reports. With full half sticks on, the stick pads are dropped and a
 * full-size half-stick layer takes their place, while editing swaps play input for select and
 * drag.
 */
package com.selritix.ui.touch

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selritix.ControllerSkinStore
import com.selritix.EmuState
import com.selritix.i18n.str
import com.selritix.input.AndroidGyroscopeInput
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.WindowImpl
import com.selritix.ui.touch.TouchButtonId.Kind
import kotlin.math.roundToInt

/**
 * The kinds that a sliding finger can press in glide mode; the d-pad joins them in glide but is
 * passed to the layer on its own.
 */
private val GLIDING = setOf(Kind.BUTTON, Kind.MACRO, Kind.PRESSURE)

/** The touch controls over the running game, or their editor; nothing while app content covers the game. */
@Composable
fun TouchControlsOverlay() {
    val state = MainActivityRuntime.eState.value
    // && binds tighter than ||, so this reads (neither running nor paused) or covered by app
    // content.
    if (state != EmuState.RUNNING && state != EmuState.PAUSED || WindowImpl.frontendCovers) return
    val ctx = LocalContext.current
    val game = MainActivityRuntime.currentGame.value
    // Keyed on the game, so a game switch reapplies its skin and shows its layout; loadLayout also
    // clears the editor's selection.
    LaunchedEffect(game) {
        ControllerSkinStore.applyForSerial(ctx, game?.serial)
        TouchControls.loadLayout()
    }
    // Keyed on Unit, so one gyroscope lives for the whole time the overlay is composed; the object
    // returned here is what runs when the overlay leaves the composition.
    DisposableEffect(Unit) {
        val gyro = AndroidGyroscopeInput(ctx).apply { start() }
        MainActivityRuntime.setGyroRecenterHook(gyro::recenter)
        GyroRecenterDisposable(gyro)
    }
    val edit = TouchControls.editMode.value
    EditorCollapseReset(edit)()
    val fadeAfter = TouchControls.hideAfterSeconds
    // Fading only applies with a positive timeout and outside the editor; it is told whether any
    // finger is on the overlay.
    if (fadeAfter > 0 && !edit) VisibilityFadeOut(TouchControls.pointersDown.intValue > 0, fadeAfter)()
    // Hidden controls draw nothing, but the effects above have already run, so the gyroscope keeps
    // going; the editor always shows the controls.
    if (!TouchControls.visible.value && !edit) return

    // The constraints give the overlay's size in pixels, which turns each control's fractional
    // position into a point.
    BoxWithConstraints(Modifier.fillMaxSize().pointerInput(Unit, PressCountHandler)) {
        val w = constraints.maxWidth.toFloat()
        val h = constraints.maxHeight.toFloat()
        val density = LocalDensity.current
        OverlayDimsUpdate(w, h, density)()
        // Shared by the glide layer, which writes them, and by each control's face, which lights
        // up from them.
        val pressed = remember { mutableStateOf(emptySet<TouchButtonId>()) }
        val dpad = remember { mutableStateOf(DpadState()) }
        val halfSticks = TouchControls.fullHalfSticks.value && !edit
        val keepLeft = TouchControls.fullHalfKeepLeftStick.value
        // With half sticks, R_STICK always goes and L_STICK goes unless it is kept; the editor
        // always shows both, because halfSticks is false there.
        val layout = TouchControls.layout.value.filter {
            !halfSticks || it.id != TouchButtonId.R_STICK && (it.id != TouchButtonId.L_STICK || keepLeft)
        }
        // The control's centre and radius in pixels: a DPAD at 0.12 on a 2000 px width with 130 dp
        // at density 2.75 gives centre x 240 and radius 178.75.
        fun hit(c: TouchButtonCfg) = UnifiedHit(c.id, c.xFrac * w, c.yFrac * h, c.sizeDp * density.density / 2f)
        fun rect(c: TouchButtonCfg) = hit(c).run { UnifiedRect(cx - radius, cy - radius, cx + radius, cy + radius) }

        LightgunLayer(w, h)
        val glide = TouchControls.faceMultiTouch.value && !edit
        if (glide) {
            val mode = TouchControls.glideMode.value
            // Rebuilt when the layout or glide mode changes; because the handler is also the
            // pointerInput key, gesture handling then restarts with the new areas.
            val handler = remember(layout, mode) {
                // The layout always comes from DEFAULT_LAYOUT mapped entry by entry, and the
                // half-stick filter never drops the d-pad, so first always finds one.
                val dpadCfg = layout.first { it.id == TouchButtonId.DPAD }
                UnifiedTouchLayerPointerHandler(
                    hit(dpadCfg),
                    layout.filter { it.id.kind !in GLIDING && it.id.kind != Kind.DPAD }.map(::rect),
                    layout.filter { it.id.kind in GLIDING }.map(::hit),
                    mode,
                    { pressed.value = it },
                    { dpad.value = it },
                )
            }
            Box(Modifier.fillMaxSize().pointerInput(handler, handler))
        }
        if (edit) Box(Modifier.fillMaxSize().pointerInput(Unit, ButtonDragHandler))
        layout.forEach { cfg ->
            key(cfg.id) { Control(cfg, w, h, edit, glide, pressed, dpad) }
        }
        if (halfSticks) {
            val others = layout.filter { it.id.kind != Kind.STICK }
            // HalfStickInputElement compares params by equality, so an equal params object built
            // on recomposition leaves the input node untouched.
            val params = HalfStickParams(w, others.map(::rect), emptyList(), keepLeft, with(density) { 64.dp.toPx() })
            Box(Modifier.fillMaxSize().then(HalfStickInputElement(params)))
        }
        LightgunButtons()
        if (edit) {
            ComposableSingletonsTouchControlsOverlay.editToolbar()
            if (TouchControls.profileDialogOpen.value) ProfilesDialog()
        }
    }
}

/** One control at its place in the layout: its input while playing, select and drag while editing. */
@Composable
private fun Control(
    cfg: TouchButtonCfg,
    w: Float,
    h: Float,
    edit: Boolean,
    glide: Boolean,
    pressed: MutableState<Set<TouchButtonId>>,
    dpad: MutableState<DpadState>,
) {
    val id = cfg.id
    val sizePx = with(LocalDensity.current) { cfg.sizeDp.dp.toPx() }
    val place = Modifier
        .offset { IntOffset((cfg.xFrac * w - sizePx / 2).roundToInt(), (cfg.yFrac * h - sizePx / 2).roundToInt()) }
        .size(cfg.sizeDp.dp)
        .testTag(id.name)
    // The first matching branch wins, so in the editor every control only selects and drags,
    // whatever its kind.
    val input = when {
        edit -> Modifier
            .border(2.dp, if (TouchControls.selectedButton.value == id) Color.Yellow else Color.Cyan, CircleShape)
            .pointerInput(id) { detectTapGestures(onPress = EditGesturesPressHandler(cfg)) }
            .pointerInput(id) {
                detectDragGestures { change, drag ->
                    change.consume()
                    TouchControls.updateButton(id) {
                        // A pixel drag becomes a fraction of the overlay: 100 px on a 2000 px
                        // width moves xFrac by 0.05, and the clamp keeps the centre on the
                        // overlay.
                        it.copy(xFrac = (it.xFrac + drag.x / w).coerceIn(0f, 1f), yFrac = (it.yFrac + drag.y / h).coerceIn(0f, 1f))
                    }
                }
            }
        // In glide mode these controls take no touches themselves; the full-size glide layer
        // handles them.
        glide && (id.kind in GLIDING || id.kind == Kind.DPAD) -> Modifier
        id.kind == Kind.BUTTON -> Modifier.pointerInput(id) {
            // The finally block sends the release and clears the highlight even when the gesture
            // is cancelled, so a key is not left held.
            detectTapGestures(onPress = {
                try {
                    sendDigital(id.keycode, true)
                    pressed.value += id
                    TouchControls.noteTouchInteraction()
                    tryAwaitRelease()
                } finally {
                    sendDigital(id.keycode, false)
                    pressed.value -= id
                }
            })
        }
        id.kind == Kind.MACRO -> Modifier.pointerInput(id) { awaitPointerEventScope(macroPressGestureHandler(id)) }
        id.kind == Kind.PRESSURE -> Modifier.pointerInput(Unit, PressureModifierHandler)
        id.kind == Kind.DPAD -> Modifier.pointerInput(Unit) { awaitPointerEventScope(dpadPressTracker(dpad)) }
        id.kind == Kind.ANALOG_EXTRA -> Modifier.pointerInput(Unit, AnalogExtraPointerHandler)
        id.kind == Kind.FAST_FORWARD -> Modifier.pointerInput(Unit, FastForwardTapHandler)
        else -> Modifier
    }
    // Opacity applies in the editor as well as in play.
    Box(place.then(input).alpha(TouchControls.opacity.floatValue)) {
        // Only buttons and macros look for skin art, under the lower-cased name such as cross or
        // macro1; other kinds show their label.
        when (id.kind) {
            Kind.DPAD -> Dpad(dpad.value)
            Kind.STICK -> StickPad(cfg, edit)
            else -> Face(id.name.lowercase().takeIf { id.kind == Kind.BUTTON || id.kind == Kind.MACRO }, id.label, id in pressed.value)
        }
    }
}

/** The skin's picture for [art], else [label] on a disc; lit while held. */
@Composable
private fun Face(art: String?, label: String, lit: Boolean, modifier: Modifier = Modifier.fillMaxSize()) {
    val ctx = LocalContext.current
    val skin = ControllerSkinStore.activeSkinId.value
    // Reloaded when the active skin changes; a null art key always falls back to the label disc.
    val picture = remember(skin, art) { art?.let { ControllerSkinStore.bitmapForKey(ctx, it) } }
    Box(modifier, contentAlignment = Alignment.Center) {
        if (picture != null) {
            Image(picture, label, Modifier.fillMaxSize())
        } else {
            Box(Modifier.fillMaxSize().background(Color(0x99000000), CircleShape).border(1.dp, Color.White, CircleShape))
            // Labels longer than two characters, such as START or SELECT, use the smaller size.
            Text(label, color = Color.White, fontSize = if (label.length > 2) 9.sp else 15.sp)
        }
        // The highlight is drawn over the picture or the disc alike.
        if (lit) Box(Modifier.fillMaxSize().background(Color(0x88FFFFFF), CircleShape))
    }
}

@Composable
private fun Dpad(state: DpadState) {
    Box(Modifier.fillMaxSize()) {
        // Each arm is its own face, with art key up, down, left or right, set at 36% of the pad's
        // size against its edge and lit from the d-pad state.
        listOf(
            Triple("up", Alignment.TopCenter, state.up) to "▲",
            Triple("down", Alignment.BottomCenter, state.down) to "▼",
            Triple("left", Alignment.CenterStart, state.left) to "◀",
            Triple("right", Alignment.CenterEnd, state.right) to "▶",
        ).forEach { (arm, arrow) ->
            Face(arm.first, arrow, arm.third, Modifier.align(arm.second).fillMaxSize(0.36f))
        }
    }
}

/** A stick pad: its base (moved under the finger when floating) and the thumb that follows the finger. */
@Composable
private fun StickPad(cfg: TouchButtonCfg, edit: Boolean) {
    val density = LocalDensity.current
    val left = cfg.id == TouchButtonId.L_STICK
    val origin = remember { mutableStateOf<Offset?>(null) }
    val baseShift = remember { mutableStateOf(Offset.Zero) }
    val thumb = remember { mutableStateOf(Offset.Zero) }
    // The handler writes origin, baseShift and thumb, which the drawing below reads; a changed
    // cfg, as when the editor moves the stick, builds a new handler.
    val handler = remember(cfg, density) {
        StickPressHandler(
            density, cfg, origin, baseShift, thumb, mutableStateOf(StickEmit()),
            halfStickCodes(left), mutableStateOf(false),
        )
    }
    val side = if (left) "left" else "right"
    // In the editor the stick takes no input of its own, so the drag handlers set in Control
    // receive the touches.
    val pad = if (edit) Modifier.fillMaxSize() else Modifier.fillMaxSize().pointerInput(handler, handler)
    Box(pad) {
        val base = baseShift.value
        Stick(listOf("analog_base_$side", "analog_base"), label = cfg.id.label, Modifier.offset { base.round() }.fillMaxSize())
        // The thumb's offset is relative to the base, so a floating base moves the thumb along
        // with it.
        val at = base + thumb.value
        Stick(listOf("analog_stick_$side", "analog_stick"), label = "", Modifier.align(Alignment.Center).offset { at.round() }.fillMaxSize(0.45f))
    }
}

/** The first of [arts] that the skin has, else a plain disc with [label]. */
@Composable
private fun Stick(arts: List<String>, label: String, modifier: Modifier) {
    val ctx = LocalContext.current
    val skin = ControllerSkinStore.activeSkinId.value
    // Earlier keys win, so a side-specific image comes before the shared one; if neither is
    // present, Face falls back to a disc with the label.
    val art = remember(skin) { arts.firstOrNull { ControllerSkinStore.bitmapForKey(ctx, it) != null } }
    Face(art, label, false, modifier)
}

private fun Offset.round() = IntOffset(x.roundToInt(), y.roundToInt())

/** The editor's panel: its chips, dragged and pinched as a whole, double tap puts it back. */
@Composable
internal fun EditToolbar() {
    // With no size recorded yet, the panel uses the landscape offset and scale.
    val dims = OverlayDims.last
    val landscape = dims == null || dims.widthPx > dims.heightPx
    val scale = TouchControls.editorPanelScale(landscape).floatValue
    val collapsed = TouchControls.editorPanelCollapsed
    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .align(Alignment.TopCenter)
                .offset {
                    IntOffset(
                        TouchControls.editorPanelDx(landscape).floatValue.roundToInt(),
                        TouchControls.editorPanelDy(landscape).floatValue.roundToInt(),
                    )
                }
                .graphicsLayer { scaleX = scale; scaleY = scale }
                .background(Color(0xE0202020), RoundedCornerShape(12.dp))
                .pointerInput(Unit, EditToolbarTransformHandler)
                .pointerInput(Unit, EditToolbarTapHandler)
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                if (collapsed.value) "▾" else "▴",
                color = Color.White,
                modifier = Modifier.clickable { collapsed.value = !collapsed.value }.padding(horizontal = 24.dp),
            )
            if (!collapsed.value) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    content = ComposableSingletonsTouchControlsOverlay.editToolbarChips,
                )
            }
        }
    }
}

@Composable
internal fun ToolbarChip(label: String, enabled: Boolean = true, onClick: () -> Unit) {
    Text(
        label,
        color = if (enabled) Color.White else Color.Gray,
        fontSize = 13.sp,
        modifier = Modifier
            .background(Color(0xFF3A3A3A), RoundedCornerShape(50))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}

/** The saved profiles: tap one to use it; a name and save keep the layout on screen as a profile. */
@Composable
private fun ProfilesDialog() {
    // The typed name lives only while the dialog is composed, so it is empty each time the dialog
    // opens.
    var name by remember { mutableStateOf("") }
    val close = { TouchControls.profileDialogOpen.value = false }
    Box(Modifier.fillMaxSize().background(Color(0x66000000)).clickable(onClick = close), contentAlignment = Alignment.Center) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(Modifier.padding(16.dp)) {
                Text(str("touch.editor.profiles"), style = MaterialTheme.typography.titleMedium)
                // Names come sorted; using a profile makes it the layout for every game and drops
                // the running game's own layout.
                TouchControls.profiles().forEach { profile ->
                    TextButton(onClick = { TouchControls.useProfile(profile); close() }) { Text(profile) }
                }
                OutlinedTextField(
                    name, { name = it },
                    singleLine = true,
                    placeholder = ComposableSingletonsTouchControlsOverlay.profileNamePlaceholder,
                )
                Row(Modifier.align(Alignment.End)) {
                    TextButton(onClick = close) { Text(str("action.close")) }
                    // The name is trimmed before saving, and saving under an existing name
                    // replaces that profile.
                    TextButton(enabled = name.isNotBlank(), onClick = { TouchControls.saveProfile(name.trim()); close() }) {
                        Text(str("action.save"))
                    }
                }
            }
        }
    }
}
