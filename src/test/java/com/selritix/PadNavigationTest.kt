package com.selritix

import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import com.selritix.data.library.GameLibraryRepository
import com.selritix.navigation.AppRoute
import com.selritix.navigation.UiNavigator
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.home.HomeInputController
import com.selritix.ui.home.HomeViewModel
import com.selritix.ui.home.HomeZone
import com.selritix.ui.home.LibraryKeyboard
import com.selritix.ui.theme.ToolbarPositionPreferences
import com.torbevo.NativeApp
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The library and the menus by game controller, through the running activity; the library shows two games a row. */
@RunWith(RobolectricTestRunner::class)
class PadNavigationTest {
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = setupDone(compose) {
        val app = RuntimeEnvironment.getApplication()
        val folder = File(app.cacheDir, "games")
        listOf("Alpha", "Beta", "Gamma", "Delta", "Epsilon").sorted().forEachIndexed { i, title ->
            File(folder, "$title/PS3_GAME").apply { mkdirs() }.resolve("PARAM.SFO").writeBytes(sfo("TITLE" to title, "TITLE_ID" to "BLUS0000$i"))
        }
        app.getSharedPreferences(MainActivityRuntime.PREFERENCES, 0).edit()
            .putStringSet(GameLibraryRepository.FOLDERS, setOf(folder.path)).commit()
    }

    @After
    fun reset() = resetAppState()

    private val selected get() = ViewModelProvider(compose.activity)[HomeViewModel::class.java].state.value.selectedIndex

    private fun library() = compose.waitUntil(WAIT_MS) { compose.shows("Epsilon") }

    /** The main looper's clock [ms] on. */
    private fun later(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        compose.waitForIdle()
    }

    private fun key(code: Int, action: Int) {
        val now = SystemClock.uptimeMillis()
        val event = KeyEvent(now, now, action, code, 0, 0, 5, 0, 0, InputDevice.SOURCE_GAMEPAD)
        compose.runOnUiThread { compose.activity.dispatchKeyEvent(event) }
    }

    /** A gamepad's key [code] pressed and let go, then 200 ms on. */
    private fun press(code: Int) {
        key(code, KeyEvent.ACTION_DOWN)
        key(code, KeyEvent.ACTION_UP)
        later(200)
    }

    /** The gamepad's [axes] at their values, the others centred, then [ms] on. */
    private fun axes(vararg axes: Pair<Int, Float>, ms: Long = 50) {
        val coords = MotionEvent.PointerCoords().apply { axes.forEach { (axis, value) -> setAxisValue(axis, value) } }
        val props = MotionEvent.PointerProperties().apply { id = 0 }
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, arrayOf(props), arrayOf(coords), 0, 0, 1f, 1f, 5, 0, InputDevice.SOURCE_JOYSTICK, 0)
        compose.runOnUiThread { compose.activity.dispatchGenericMotionEvent(event) }
        later(ms)
    }

    @Test
    fun aControllerMovesTheLibrarySelectionIntoTheRecentsAndLaunches() {
        library()
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(1, selected)
        press(KeyEvent.KEYCODE_BUTTON_A)
        compose.waitUntil(WAIT_MS) { NativeApp.hasActiveVM() }
        assertEquals("BLUS00001", MainActivityRuntime.currentGame.value?.serial)
        MainActivityRuntime.stop()
        compose.waitUntil(WAIT_MS) { compose.shows("Recently played") }
        // The right stick scrolls the library, a frame at a time.
        compose.mainClock.autoAdvance = false
        axes(MotionEvent.AXIS_RZ to 1f, ms = 0)
        compose.mainClock.advanceTimeBy(500)
        axes(ms = 0)
        compose.mainClock.autoAdvance = true
        assertTrue(compose.onAllNodes(hasScrollToIndexAction())[0].fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange].value() > 0f)

        // The stick and the hat move as the D-pad does: left, then up from the first row into the recents.
        axes(MotionEvent.AXIS_X to -0.9f)
        axes()
        assertEquals(0, selected)
        axes(MotionEvent.AXIS_HAT_Y to -1f)
        axes()
        assertEquals(HomeZone.Recents, HomeInputController.zone.value)
        press(KeyEvent.KEYCODE_BUTTON_A)
        compose.waitUntil(WAIT_MS) { NativeApp.hasActiveVM() }
        assertEquals("BLUS00001", MainActivityRuntime.currentGame.value?.serial)
    }

    @Test
    fun aHeldDirectionRepeatsAndTheStickKeepsItsDeadZones() {
        library()
        // Moves at once, after 340 ms and after 110 more.
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN)
        later(460)
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP)
        later(400)
        assertEquals(3, selected)

        // Inside the dead zone, or with no axis dominant, the stick moves nothing.
        axes(MotionEvent.AXIS_X to 0.15f)
        axes(MotionEvent.AXIS_X to 0.3f, MotionEvent.AXIS_Y to 0.25f)
        assertEquals(3, selected)
        // Pushed, it moves once; eased to just above the release value it stays held, pushed again it moves no more.
        axes(MotionEvent.AXIS_X to -0.3f)
        axes(MotionEvent.AXIS_X to -0.1f)
        axes(MotionEvent.AXIS_X to -0.3f)
        assertEquals(2, selected)
        axes()
        axes(MotionEvent.AXIS_X to -0.3f)
        axes()
        assertEquals(1, selected)

        // A D-pad that also reports a hat moves once.
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN)
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP)
        axes(MotionEvent.AXIS_HAT_X to 1f)
        axes()
        assertEquals(2, selected)
    }

    @Test
    fun theLibraryKeyboardTypesByController() {
        library()
        compose.onNodeWithContentDescription("Search").performSemanticsAction(SemanticsActions.OnClick)
        compose.runOnUiThread { LibraryKeyboard.row.intValue = 0; LibraryKeyboard.col.intValue = 0 }
        // From "0" down to "p", on to the shorter row's last key, "l", and left to "h".
        repeat(9) { press(KeyEvent.KEYCODE_DPAD_RIGHT) }
        repeat(2) { press(KeyEvent.KEYCODE_DPAD_DOWN) }
        repeat(3) { press(KeyEvent.KEYCODE_DPAD_LEFT) }
        press(KeyEvent.KEYCODE_BUTTON_A)
        compose.waitUntil(WAIT_MS) { !compose.shows("Gamma") }
        assertEquals("h", LibraryKeyboard.text.value)
        assertTrue(compose.shows("Alpha") && !compose.shows("Beta") && !NativeApp.hasActiveVM())
    }

    @Test
    fun upAndDownGoByARowAndIntoTheToolbarOnItsSide() {
        library()
        val move = { key: Int -> compose.runOnUiThread { HomeInputController.move(key) }; compose.waitForIdle() }
        move(KeyEvent.KEYCODE_DPAD_DOWN)
        move(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(4, selected)
        // No recents: up from the first row is the toolbar at the top, and down comes back.
        repeat(3) { move(KeyEvent.KEYCODE_DPAD_UP) }
        assertEquals(HomeZone.Toolbar, HomeInputController.zone.value)
        compose.onNode(isFocused()).assert(hasContentDescription("Menu"))
        move(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(HomeZone.Grid to 0, HomeInputController.zone.value to selected)

        // A toolbar at the bottom is below the last row; the list goes one game a line.
        compose.runOnUiThread { ToolbarPositionPreferences.set(true) }
        compose.waitForIdle()
        move(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(HomeZone.Grid, HomeInputController.zone.value)
        compose.onNodeWithContentDescription("Layout").performSemanticsAction(SemanticsActions.OnClick)
        move(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(1, selected)
        repeat(4) { move(KeyEvent.KEYCODE_DPAD_DOWN) }
        assertEquals(HomeZone.Toolbar to 4, HomeInputController.zone.value to selected)
        compose.onNode(isFocused()).assert(hasContentDescription("Menu"))
    }

    @Test
    fun onTheOtherScreensTheFirstControlTakesTheFocusAndBGoesBack() {
        library()
        press(KeyEvent.KEYCODE_BUTTON_B)
        assertTrue(UiNavigator.drawerOpen.value)
        compose.onNode(isFocused()).assert(hasText("Games"))
        axes(MotionEvent.AXIS_Y to 1f)
        axes()
        press(KeyEvent.KEYCODE_BUTTON_A)
        assertEquals(AppRoute.Settings(), UiNavigator.route.value)
        compose.onNode(isFocused()).assert(hasContentDescription("Back"))
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(AppRoute.Home, UiNavigator.route.value)
    }
}
