/*
 * Launches a game through MainActivityRuntime.launchGame and drives the on-screen touch controls
 * with Compose touch input, checking what NativeApp records. Buttons are recorded as pairs of 0
 * and a key code, and analog values are keyed by 0 and a half-axis code. Pressure, the lightgun
 * point and fast forward are recorded as well. The editor tests move buttons and check
 * TouchControls.layout, including after the activity is recreated. Every test first calls runGame,
 * and the shared reset clears NativeApp's analog values and the touch settings after each test.
 */
package com.selritix

import android.net.Uri
import android.view.KeyEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.getBoundsInRoot
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.selritix.input.Lightgun
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.center
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.WindowImpl
import com.selritix.ui.touch.DEFAULT_LAYOUT
import com.selritix.ui.touch.TouchButtonId
import com.selritix.ui.touch.TouchControls
import com.torbevo.NativeApp
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The touch controls over a game running on the core stand-in, through the running activity. */
@RunWith(RobolectricTestRunner::class)
class TouchControlsTest {
    /**
     * Wrapped by setupDone, so the app starts past first-run setup.
     */
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = setupDone(compose)

    @After
    fun reset() = resetAppState()

    /**
     * The pairs NativeApp records for presses: cross is BUTTON_A and circle is BUTTON_B.
     */
    private val cross = (0 to KeyEvent.KEYCODE_BUTTON_A)
    private val circle = (0 to KeyEvent.KEYCODE_BUTTON_B)

    private fun runGame() {
        // Lays out a one-game folder with its PARAM.SFO, then launches that game.
        val folder = File(RuntimeEnvironment.getApplication().cacheDir, "games/Touch").apply {
            resolve("PS3_GAME").mkdirs()
            resolve("PS3_GAME/PARAM.SFO").writeBytes(sfo("TITLE" to "Touch", "TITLE_ID" to "BLUS30010"))
        }
        MainActivityRuntime.launchGame(GameInfo(Uri.fromFile(folder), "Touch", "BLUS30010"))
        // Waits for RUNNING, then for the controls drawn over the game to compose.
        compose.waitUntil(WAIT_MS) { EmuState.RUNNING == MainActivityRuntime.eState.value }
        compose.waitForIdle()
    }

    /**
     * The bounds are in dp; the density converts their middle to pixels, the unit that root touch
     * input uses.
     */
    private fun center(id: TouchButtonId) = compose.onNodeWithTag(id.name).getBoundsInRoot().let {
        with(compose.density) { Offset((it.left + it.right).toPx() / 2, (it.top + it.bottom).toPx() / 2) }
    }

    /**
     * Reads the fraction from the live layout state, not from the drawn node.
     */
    private fun xFrac(id: TouchButtonId) = TouchControls.layout.value.first { it.id == id }.xFrac

    @Test
    fun aTapAndAStickDragReachTheCoresPad() {
        runGame()
        // down alone keeps the finger on the button, so the press can be checked while it is held.
        compose.onNodeWithTag("CROSS").performTouchInput { down(center) }
        assertEquals(setOf(cross), NativeApp.pressedButtons.toSet())
        compose.onNodeWithTag("CROSS").performTouchInput { up() }
        assertTrue(NativeApp.pressedButtons.isEmpty())

        // A macro presses the key captured for it; the extra button its key; pressure lightens the pad.
        TouchControls.setMacroPhysicalCode(TouchButtonId.MACRO1, KeyEvent.KEYCODE_BUTTON_X)
        for ((tag, key) in listOf("MACRO1" to KeyEvent.KEYCODE_BUTTON_X, "ANALOG_EXTRA" to KeyEvent.KEYCODE_BUTTON_THUMBL)) {
            compose.onNodeWithTag(tag).performTouchInput { down(center) }
            assertEquals(setOf(0 to key), NativeApp.pressedButtons.toSet())
            compose.onNodeWithTag(tag).performTouchInput { up() }
            assertTrue(NativeApp.pressedButtons.isEmpty())
        }
        compose.onNodeWithTag("PRESSURE").performTouchInput { down(center) }
        // Half pressure while held, full again on release.
        assertEquals(50, NativeApp.padPressure)
        compose.onNodeWithTag("PRESSURE").performTouchInput { up() }
        assertEquals(100, NativeApp.padPressure)

        // A drag of 200 px to the right gives the full value 255.
        compose.onNodeWithTag("L_STICK").performTouchInput { down(center); moveBy(Offset(200f, 0f)) }
        // Fully right on the left stick: its x+ half-axis.
        assertEquals(mapOf((0 to 0) to 255), NativeApp.analogValues.toMap())
        compose.onNodeWithTag("L_STICK").performTouchInput { up() }
        // Release removes the entry rather than writing 0.
        assertTrue(NativeApp.analogValues.isEmpty())
    }

    @Test
    fun theEditorMovesSnapsSavesAndDiscards() {
        runGame()
        TouchControls.editMode.value = true
        // Turns snapping on; the snap appears in the stored layout once Save is pressed.
        compose.onNodeWithText("Snap to grid: off").performSemanticsAction(SemanticsActions.OnClick)
        // Drags 57 px left and 20 px up in two steps, then lifts.
        compose.onNodeWithTag("CROSS").performTouchInput { down(center); moveBy(Offset(-30f, 0f)); moveBy(Offset(-27f, -20f)); up() }
        val moved = xFrac(TouchButtonId.CROSS)
        assertNotEquals(DEFAULT_LAYOUT.first { it.id == TouchButtonId.CROSS }.xFrac, moved)
        compose.onNodeWithText("Save").performSemanticsAction(SemanticsActions.OnClick)
        // On the grid: a whole number of 24ths of the width.
        val cells = xFrac(TouchButtonId.CROSS) * 24
        // Worked: an xFrac of 0.625 times 24 is 15.0, a whole cell, so the rounded value equals
        // it.
        assertEquals(Math.round(cells).toFloat(), cells, 0.01f)
        // Snapping shifts the button by less than one cell from where the drag left it.
        assertEquals(moved, xFrac(TouchButtonId.CROSS), 1f / 24)

        val saved = xFrac(TouchButtonId.CROSS)
        // The in-memory layout goes back to default before recreate, so a match afterwards can
        // only come from the stored layout.
        TouchControls.layout.value = DEFAULT_LAYOUT
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        assertEquals(saved, xFrac(TouchButtonId.CROSS))

        TouchControls.editMode.value = true
        val triangle = TouchControls.layout.value.first { it.id == TouchButtonId.TRIANGLE }
        // Two 40 px moves down.
        compose.onNodeWithTag("TRIANGLE").performTouchInput { down(center); moveBy(Offset(0f, 40f)); moveBy(Offset(0f, 40f)); up() }
        assertNotEquals(triangle, TouchControls.layout.value.first { it.id == TouchButtonId.TRIANGLE })
        // Discard restores TRIANGLE as it was when edit mode began and leaves the saved CROSS
        // untouched.
        compose.onNodeWithText("Discard").performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(triangle, TouchControls.layout.value.first { it.id == TouchButtonId.TRIANGLE })
        assertEquals(saved, xFrac(TouchButtonId.CROSS))
        // Reset drops the stored layouts: what is stored now is the default.
        TouchControls.editMode.value = true
        // Discard after Reset still leaves the default, since Reset has already changed what is
        // stored.
        compose.onNodeWithText("Reset").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Discard").performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(DEFAULT_LAYOUT, TouchControls.layout.value)
    }

    @Test
    fun aProfileKeepsALayoutToComeBackTo() {
        runGame()
        TouchControls.editMode.value = true
        compose.onNodeWithText("Profiles").performSemanticsAction(SemanticsActions.OnClick)
        // The profile dialog's text field takes the name.
        compose.onNode(hasSetTextAction()).performTextInput("Wide")
        // Index 1 picks the dialog's Save button, not the editor's.
        compose.onAllNodesWithText("Save")[1].performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithTag("CROSS").performTouchInput { down(center); moveBy(Offset(-30f, 0f)); moveBy(Offset(-30f, 0f)); up() }
        assertNotEquals(DEFAULT_LAYOUT, TouchControls.layout.value)
        compose.onNodeWithText("Profiles").performSemanticsAction(SemanticsActions.OnClick)
        // Picking the profile restores the layout saved under Wide, which was the default from
        // before the drag.
        compose.onNodeWithText("Wide").performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(DEFAULT_LAYOUT, TouchControls.layout.value)
    }

    @Test
    fun theLightgunTheFastForwardButtonAndTheGyroReachTheCore() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivityRuntime.PREFERENCES, 0)
        // The preference and the sensor are both in place before runGame, so the session finds the
        // gyroscope enabled and present.
        prefs.edit().putBoolean("pad.gyro.enabled", true).commit()
        val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        val gyro = SensorBuilder.newBuilder().setType(Sensor.TYPE_GYROSCOPE).build()
        shadowOf(sensors).addSensor(gyro)
        runGame()
        Lightgun.enabled.value = true
        compose.waitForIdle()
        // A root touch at half the width and 0.45 of the height; the lightgun gets these fractions
        // and a pressed flag.
        compose.onRoot().performTouchInput { down(Offset(width * 0.5f, height * 0.45f)) }
        assertEquals(Triple(0.5f, 0.45f, true), NativeApp.lightgun)
        compose.onRoot().performTouchInput { up() }
        assertEquals(false, NativeApp.lightgun.third)
        // With the lightgun on, the A button still presses cross.
        compose.onNodeWithText("A").performTouchInput { down(center) }
        assertEquals(setOf(cross), NativeApp.pressedButtons.toSet())
        compose.onNodeWithText("A").performTouchInput { up() }

        compose.onNodeWithTag("FAST_FORWARD").performClick()
        assertTrue(NativeApp.fastForward)

        // Turned at 0.25 rad/s about its y axis for a second: halfway right on the right stick.
        for (t in 1L..2L) {
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gyro, floatArrayOf(0f, 0.25f, 0f)).setTimestamp(t * 1_000_000_000L).build()
            )
        }
        assertEquals(mapOf((0 to 4) to 128), NativeApp.analogValues.toMap())
        // The recenter hook is non-null while the game runs, and calling it clears the right
        // stick.
        MainActivityRuntime.gyroRecenter!!()
        assertTrue(NativeApp.analogValues.isEmpty())
    }

    /**
     * Reads the values while the finger is still down, then lifts it.
     */
    private fun dragLeftStickRight(): Map<Pair<Int, Int>, Int> {
        compose.onNodeWithTag("L_STICK").performTouchInput { down(center); moveBy(Offset(200f, 0f)) }
        val deflected = NativeApp.analogValues.toMap()
        compose.onNodeWithTag("L_STICK").performTouchInput { up() }
        return deflected
    }

    @Test
    fun theStickOptionsSwapTheAxesBeforeInvertingThem() {
        runGame()
        // The option is read at drag time, so the commit takes effect without a restart.
        MainActivityRuntime.prefs.edit().putBoolean("pad.leftStick.swapXY", true).commit()
        // Left stick codes: x+ 0, x- 1, y+ 2, y- 3.
        assertEquals(mapOf((0 to 2) to 255), dragLeftStickRight())
        MainActivityRuntime.prefs.edit().putBoolean("pad.leftStick.invertY", true).commit()
        // With swap and invert both on, the x drag lands on y-: the axes swap first, then y flips.
        assertEquals(mapOf((0 to 3) to 255), dragLeftStickRight())
    }

    @Test
    fun halfScreenSticksFollowAFingerAnywhereOnTheirHalf() {
        runGame()
        // With half-screen sticks, a finger at three quarters of the width, away from the drawn
        // stick, drives the right stick.
        TouchControls.setFullHalfSticks(true)
        compose.waitForIdle()
        compose.onRoot().performTouchInput { down(Offset(width * 0.75f, height * 0.45f)); moveBy(Offset(200f, 0f)) }
        // Right stick codes: x+ 4.
        assertEquals(mapOf((0 to 4) to 255), NativeApp.analogValues.toMap())
        compose.onRoot().performTouchInput { up() }
        assertTrue(NativeApp.analogValues.isEmpty())
    }

    @Test
    fun theGlideModeDecidesWhatASlidingFingerKeeps() {
        runGame()
        // Lets one sliding finger hold more than one face button, which HOLD_ALL needs.
        TouchControls.setFaceMultiTouch(true)
        val from = center(TouchButtonId.CROSS)
        val over = center(TouchButtonId.CIRCLE)
        fun slide(mode: TouchControls.GlideMode): Set<Pair<Int, Int>> {
            TouchControls.setGlideMode(mode)
            compose.waitForIdle()
            // Down on cross, across circle, then off to the middle of the screen; what is still
            // held there is the mode's result.
            compose.onRoot().performTouchInput { down(from); moveTo(over); moveTo(Offset(width / 2f, height * 0.45f)) }
            val held = NativeApp.pressedButtons.toSet()
            compose.onRoot().performTouchInput { up() }
            assertTrue(NativeApp.pressedButtons.isEmpty())
            return held
        }
        // FOLLOW keeps only what is under the finger now, so nothing at the middle; HOLD_FIRST
        // keeps cross; HOLD_ALL keeps both.
        assertEquals(emptySet<Pair<Int, Int>>(), slide(TouchControls.GlideMode.FOLLOW))
        assertEquals(setOf(cross), slide(TouchControls.GlideMode.HOLD_FIRST))
        assertEquals(setOf(cross, circle), slide(TouchControls.GlideMode.HOLD_ALL))
        // The same finger's stream drives the d-pad: sliding onto its upper part presses up.
        val dpadUp = center(TouchButtonId.DPAD) + Offset(0f, -40f)
        compose.onRoot().performTouchInput { down(from); moveTo(dpadUp) }
        // The glide mode is still HOLD_ALL, so cross stays held next to up.
        assertEquals(setOf(cross, 0 to KeyEvent.KEYCODE_DPAD_UP), NativeApp.pressedButtons.toSet())
        compose.onRoot().performTouchInput { up() }
        assertTrue(NativeApp.pressedButtons.isEmpty())
    }

    @Test
    fun theDpadTakesDiagonalsAndCoveringTheGameReleasesEverything() {
        runGame()
        val dpad = center(TouchButtonId.DPAD)
        val face = center(TouchButtonId.CROSS)
        val stick = center(TouchButtonId.L_STICK)
        val up = 0 to KeyEvent.KEYCODE_DPAD_UP
        val right = 0 to KeyEvent.KEYCODE_DPAD_RIGHT
        // Three fingers: one up and right on the d-pad, one on cross, one on the left stick.
        compose.onRoot().performTouchInput { down(0, dpad + Offset(40f, -40f)); down(1, face); down(2, stick) }
        assertEquals(setOf(up, right, cross), NativeApp.pressedButtons.toSet())
        // Moving the d-pad finger level drops up. Moving the stick finger 200 px down sets y+
        // (code 2) to 255.
        compose.onRoot().performTouchInput { moveTo(0, dpad + Offset(40f, 0f)); moveTo(2, stick + Offset(0f, 200f)) }
        assertEquals(setOf(right, cross), NativeApp.pressedButtons.toSet())
        assertEquals(mapOf((0 to 2) to 255), NativeApp.analogValues.toMap())
        // The pause menu covers the game while the fingers are down.
        WindowImpl.overlayVisible.value = true
        compose.waitForIdle()
        assertTrue(NativeApp.pressedButtons.isEmpty())
        assertTrue(NativeApp.analogValues.isEmpty())
    }
}
