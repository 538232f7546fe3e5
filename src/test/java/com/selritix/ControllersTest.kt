/*
 * Drives controller skins, key and stick mapping and the controller manager through the running
 * activity, then checks what the core receives or what the stores hold. Each test starts from the
 * same game folder, Pads with serial BLUS30020, whose PARAM.SFO the library reads. Key presses and
 * stick motion are sent through the activity's own dispatch methods, so they take the same path as
 * real input. Tests that play start the game with runGame and wait for the RUNNING state before
 * sending input, because presses sent before that would not reach the running game.
 */
package com.selritix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.selritix.input.ControllerMappings
import com.selritix.input.ControllerMappings.Action
import com.selritix.input.ControllerMappings.Hotkey
import com.selritix.input.ControllerMappings.StickDir
import com.selritix.navigation.AppRoute
import com.selritix.navigation.SettingsCategory
import com.selritix.runtime.MainActivityRuntime
import com.selritix.stubs.LocalFileServer
import com.torbevo.NativeApp
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Controller skins, pad mapping, controller manager, through the running activity. */
@RunWith(RobolectricTestRunner::class)
class ControllersTest {
    /**
     * This rule has no annotation of its own, so it reaches JUnit only through the chain built
     * from it below.
     */
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = setupDone(compose)

    /**
     * JUnit makes a new instance for each test, so these fields, including the game folder on
     * disk, are built again before every test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A PS3_GAME folder holding a PARAM.SFO with a matching TITLE_ID is enough for the app to
     * treat the folder as the game that `game` describes.
     */
    private val folder = File(app.cacheDir, "games/Pads").apply {
        resolve("PS3_GAME").mkdirs()
        resolve("PS3_GAME/PARAM.SFO").writeBytes(sfo("TITLE" to "Pads", "TITLE_ID" to "BLUS30020"))
    }
    private val game = GameInfo(Uri.fromFile(folder), "Pads", "BLUS30020")
    /**
     * The real cross-button image from the built-in armsx1 skin, used as the content of every .png
     * entry in the test zips.
     */
    private val png = app.assets.open("controller_skins/armsx1/ic_controller_cross_button.png").use { it.readBytes() }

    @After
    fun reset() = resetAppState()

    /**
     * The file is named by entry count, so zips with the same number of entries share and
     * overwrite one file; .png entries get a real image, and all other entries get a single byte.
     */
    private fun zip(vararg entries: String): File = File(app.cacheDir, "skin${entries.size}.zip").apply {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            entries.forEach { zip.putNextEntry(ZipEntry(it)); zip.write(if (it.endsWith(".png")) png else byteArrayOf(1)) }
        }
        writeBytes(bytes.toByteArray())
    }

    private fun key(code: Int, down: Boolean = true) {
        // Sends the event through the activity's dispatchKeyEvent, the path hardware keys take,
        // then waits for the UI to settle.
        compose.runOnUiThread { compose.activity.dispatchKeyEvent(KeyEvent(if (down) KeyEvent.ACTION_DOWN else KeyEvent.ACTION_UP, code)) }
        compose.waitForIdle()
    }

    /** A joystick's left stick at [x], [y], its hat at [hatX]. */
    private fun stick(x: Float, y: Float, hatX: Float = 0f) {
        // Only the left stick's X and Y and the hat's X are set; every other axis stays at zero.
        val coords = MotionEvent.PointerCoords().apply {
            setAxisValue(MotionEvent.AXIS_X, x); setAxisValue(MotionEvent.AXIS_Y, y); setAxisValue(MotionEvent.AXIS_HAT_X, hatX)
        }
        val props = MotionEvent.PointerProperties().apply { id = 0 }
        val now = SystemClock.uptimeMillis()
        // One pointer moving, with SOURCE_JOYSTICK as the source so the activity handles it as
        // joystick motion and not as touch; unlike key, this does not wait for idle afterwards.
        val event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, arrayOf(props), arrayOf(coords), 0, 0, 1f, 1f, 7, 0, InputDevice.SOURCE_JOYSTICK, 0)
        compose.runOnUiThread { compose.activity.dispatchGenericMotionEvent(event) }
    }

    private fun runGame() {
        MainActivityRuntime.launchGame(game)
        // Input is sent only once the emulator reports RUNNING, so the assertions see the core's
        // response and not start-up state.
        compose.waitUntil(WAIT_MS) { EmuState.RUNNING == MainActivityRuntime.eState.value }
        compose.waitForIdle()
    }

    @Test
    fun aSkinImportedForOneGameDressesThatGamesControls() {
        // Opening Skins with a game puts the import under that game's serial instead of the global
        // scope.
        compose.open(AppRoute.Settings(SettingsCategory.Skins, game))
        compose.tap("Per-game skin")
        compose.tap("Import skin ZIP")
        val shadow = shadowOf(compose.activity)
        // Hands the activity the zip as the result of the picker it just launched, as if the user
        // had chosen that file.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip("cross.png"))))
        compose.waitUntil(WAIT_MS) { compose.shows("Skin imported and selected") }
        assertEquals("skin", ControllerSkinStore.activeForScope(app, game.serial))
        // The global scope keeps the default, which shows the import touched only this game.
        assertEquals(ControllerSkinStore.DEFAULT_SKIN_ID, ControllerSkinStore.activeForScope(app, null))

        // The game's controls take the skin's cross; the circle it lacks is a plain labelled disc.
        runGame()
        // The skin's cross is drawn as an image, found by its content description, while the
        // circle has no image in the zip and is drawn as text.
        compose.onNodeWithContentDescription("✕").assertExists()
        compose.onNodeWithText("○").assertExists()
    }

    @Test
    fun aSkinFromTheCatalogueInstallsAndBecomesTheSkin() {
        val root = File(app.cacheDir, "host/skins").apply { mkdirs() }
        // The catalogue's file and preview paths start with skins/, so the server is rooted at the
        // parent of this folder.
        File(root, "neon.zip").writeBytes(zip("ic_controller_circle_button.png").readBytes())
        File(root, "neon.png").writeBytes(png)
        File(root, "catalog.json").writeText(
            """{"skins": [{"id": "neon", "name": "Neon Pads", "author": "Ana", "preview": "skins/neon.png", "file": "skins/neon.zip"}]}""",
        )
        LocalFileServer(root.parentFile!!).use { server ->
            RemoteHost.setBaseUrl(server.baseUrl)
            compose.open(AppRoute.Settings(SettingsCategory.Skins))
            compose.tap("Browse online skins")
            compose.waitUntil(WAIT_MS) { compose.shows("Neon Pads") }
            // Its preview comes from the host too.
            compose.waitUntil(WAIT_MS) { compose.onAllNodes(hasContentDescription("Neon Pads")).fetchSemanticsNodes().isNotEmpty() }
            compose.tap("Install")
            compose.waitUntil(WAIT_MS) { compose.shows("Skin imported and selected") }
        }
        // The stored id is neon_pads, built from the skin's name, not the catalogue's id neon.
        assertEquals("neon_pads", ControllerSkinStore.activeForScope(app, null))
        assertTrue(compose.shows("Neon Pads"))
    }

    @Test
    fun aCapturedKeyPressesItsButtonInTheRunningGame() {
        compose.open(AppRoute.Settings(SettingsCategory.Controls))
        // Tapping a button on the Controls page starts capture, and the next key event is bound to
        // that button instead of acting.
        compose.tap("✕")
        assertTrue(compose.shows("Press the key or button to use…"))
        key(KeyEvent.KEYCODE_SPACE)
        assertEquals(KeyEvent.KEYCODE_SPACE, ControllerMappings.keyFor(Action.CROSS, 0, null))
        // Capture ends once a key has been bound.
        assertFalse(ControllerMappings.padCapturing.value)

        compose.open(AppRoute.Home)
        runGame()
        key(KeyEvent.KEYCODE_SPACE)
        // Space now arrives at the core as the pad's cross key, KEYCODE_BUTTON_A, for pad 0, and
        // releasing it clears the press.
        assertEquals(setOf(0 to KeyEvent.KEYCODE_BUTTON_A), NativeApp.pressedButtons.toSet())
        key(KeyEvent.KEYCODE_SPACE, down = false)
        assertTrue(NativeApp.pressedButtons.isEmpty())
    }

    @Test
    fun theControllerManagersHotkeyExitsTheGame() {
        compose.open(AppRoute.ControllerManager)
        compose.tap("Hotkeys", scroll = false)
        compose.tap("Exit to library")
        key(KeyEvent.KEYCODE_F1)
        // The key pressed while the hotkey row was capturing is bound to EXIT.
        assertEquals(Hotkey.EXIT, ControllerMappings.hotkeyFor(KeyEvent.KEYCODE_F1))

        compose.open(AppRoute.Home)
        runGame()
        key(KeyEvent.KEYCODE_F1)
        // The hotkey stops the game rather than reaching it as a button press.
        compose.waitUntil(WAIT_MS) { EmuState.STOPPED == MainActivityRuntime.eState.value }
    }

    @Test
    fun aGamesKeysFallBackOnEveryGamesAndTheProfilesKeepThem() {
        // Player 1 gets Z for every game, then X only for BLUS30020, so a lookup checks the game's
        // binding before the global one.
        ControllerMappings.bind(Action.CROSS, KeyEvent.KEYCODE_Z, player = 1, serial = null)
        ControllerMappings.bind(Action.CROSS, KeyEvent.KEYCODE_X, player = 1, serial = "BLUS30020")
        assertEquals(KeyEvent.KEYCODE_X, ControllerMappings.keyFor(Action.CROSS, 1, "BLUS30020"))
        // A different serial has no game binding and falls back to the global Z.
        assertEquals(KeyEvent.KEYCODE_Z, ControllerMappings.keyFor(Action.CROSS, 1, "BLES00001"))
        // Other players, and unbound buttons, keep the pad's own key.
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, ControllerMappings.keyFor(Action.CROSS, 0, null))
        assertEquals(listOf(Action.CIRCLE), ControllerMappings.actionsFor(KeyEvent.KEYCODE_BUTTON_B, 1, null))

        ControllerMappings.saveProfile("arcade", 1, null)
        // Saved before the reset, the profile keeps Z; the reset clears only player 1's global
        // keys, so the game binding X survives and the global lookup drops back to BUTTON_A.
        ControllerMappings.resetPlayer(1, null)
        assertEquals(KeyEvent.KEYCODE_X, ControllerMappings.keyFor(Action.CROSS, 1, "BLUS30020"))
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, ControllerMappings.keyFor(Action.CROSS, 1, null))
        assertEquals(listOf("arcade"), ControllerMappings.listProfiles())
        // Loading the profile into player 2 brings Z to a player that never had it.
        ControllerMappings.loadProfile("arcade", 2, null)
        assertEquals(KeyEvent.KEYCODE_Z, ControllerMappings.keyFor(Action.CROSS, 2, null))
    }

    @Test
    fun stickDirectionsMoveTheStickPastTheDeadZoneOrPressWhatTheyWereGiven() {
        // Only a key that presses a button, or a hotkey's, gives a stick direction its code.
        assertNull(ControllerMappings.stickCodeForPhysical(KeyEvent.KEYCODE_Q, 0))
        // Q presses nothing and gets no code, while a pad key such as L1 is its own code, and a
        // hotkey's code maps back to that hotkey.
        assertEquals(KeyEvent.KEYCODE_BUTTON_L1, ControllerMappings.stickCodeForPhysical(KeyEvent.KEYCODE_BUTTON_L1, 0))
        assertEquals(Hotkey.EXIT, ControllerMappings.hotkeyOfStickCode(ControllerMappings.stickCodeForHotkey(Hotkey.EXIT)))
        // Binds stick-up for player 0 to press L1 instead of moving the stick.
        ControllerMappings.setCustomStickCode(true, StickDir.UP, KeyEvent.KEYCODE_BUTTON_L1, player = 0, serial = null)

        runGame()
        stick(0.1f, 0f)
        // A 0.1 deflection produces no analog value, which is taken as inside the dead zone.
        assertTrue(NativeApp.analogValues.isEmpty())
        stick(1f, -0.4f)
        // Full right with a slight up, -0.4, moves the analog stick to one value of 255 and
        // presses nothing, so -0.4 on Y does not count as UP.
        assertEquals(mapOf((0 to 0) to 255), NativeApp.analogValues.toMap())
        assertTrue(NativeApp.pressedButtons.isEmpty())
        stick(0f, -0.6f)
        // At -0.6 on Y the UP direction counts and presses L1, and the analog value from before is
        // cleared.
        assertEquals(setOf(0 to KeyEvent.KEYCODE_BUTTON_L1), NativeApp.pressedButtons.toSet())
        assertTrue(NativeApp.analogValues.isEmpty())
        // A D-pad that reports only as a hat presses the game's D-pad.
        stick(0f, 0f, hatX = -1f)
        assertEquals(setOf(0 to KeyEvent.KEYCODE_DPAD_LEFT), NativeApp.pressedButtons.toSet())
    }

    @Test
    fun skinFilesAreNamedByKeyOrAliasAndAGameFallsBackWhenItsSkinGoes() {
        val id = ControllerSkinStore.importFromZipFile(
            app,
            zip("IC_Controller_Cross_Button.png", "art/m2.png", "macro_3.png", "._cross.png", "notes.txt", "ic_controller_analog_base.png"),
            "Alias Skin",
        )!!
        assertEquals(
            setOf("ic_controller_cross_button.png", "ic_controller_macro2_button.png", "ic_controller_macro3_button.png", "ic_controller_analog_base.png"),
            File(app.filesDir, "controllerskins/$id").list()!!.toSet(),
        )
        // A zip with no usable image imports nothing and returns null.
        assertNull(ControllerSkinStore.importFromZipFile(app, zip("notes.txt"), "Empty"))
        // The failed import left no entry behind, so only the first skin is listed.
        assertEquals(listOf(id), ControllerSkinStore.list(app).map { it.id })

        ControllerSkinStore.setActive(app, "builtin:armsx1")
        ControllerSkinStore.setActive(app, id, "BLUS30020")
        // Deleting a skin also removes the game override that pointed at it, and the game falls
        // back to the global builtin:armsx1.
        ControllerSkinStore.delete(app, id)
        assertFalse(ControllerSkinStore.hasGameOverride("BLUS30020"))
        assertEquals("builtin:armsx1", ControllerSkinStore.activeForScope(app, "BLUS30020"))
    }
}
