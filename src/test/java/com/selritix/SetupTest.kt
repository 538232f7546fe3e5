/*
 * Drives the real activity under Robolectric through first-run setup, the firmware screen and the
 * recovery from a lost game folder. Each test checks both what the screen shows and what ends up
 * in the shared preferences. The file-level helpers hold the steps the tests share: prefs opens
 * the app's preference file, toastAfter waits for a toast raised off the main thread, and pick
 * answers the system picker an activity has just started. Each class clears the app's object-held
 * state after every test. FirmwareTest and SetupRecoveryTest write the setup-done flag through a
 * rule chain before the activity launches.
 */
package com.selritix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import com.selritix.data.library.GameLibraryRepository
import com.selritix.navigation.AppRoute
import com.selritix.navigation.UiNavigator
import com.selritix.runtime.MainActivityRuntime
import com.torbevo.NativeApp
import java.io.File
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * A getter, so each use asks Robolectric again and gets the Application of the test running now.
 */
private val app get() = RuntimeEnvironment.getApplication()

/**
 * Mode 0 is MODE_PRIVATE, and the file name is the one the activity uses, so the tests read what
 * the app wrote.
 */
private fun prefs() = app.getSharedPreferences(MainActivityRuntime.PREFERENCES, 0)

/** The toast that [action] leads to, once the work it starts off the UI thread has posted it. */
private fun toastAfter(action: () -> Unit): String {
    // Counting first means a toast shown by an earlier step can't end the wait.
    val before = ShadowToast.shownToastCount()
    action()
    // The loop polls until the count rises or WAIT_MS pass. Idling the main looper runs the post
    // that shows the toast, and the sleep gives the background work time. On timeout it returns
    // whatever toast came last, so the caller's assertEquals reports the mismatch.
    val end = System.currentTimeMillis() + WAIT_MS
    while (ShadowToast.shownToastCount() == before && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
    return ShadowToast.getTextOfLatestToast()
}

/** Answers the system picker that [activity] opened for [action] with [uri]. */
private fun pick(activity: Activity, action: String, uri: Uri) {
    // The next recorded start-for-result intent must carry the expected action, so a tap that
    // opened a different picker fails here.
    val request = shadowOf(activity).nextStartedActivityForResult
    assertEquals(action, request.intent.action)
    // Delivers RESULT_OK with the picked uri as the data, as the system picker would.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
}

/** First-run setup and the firmware, through the running activity. */
@RunWith(RobolectricTestRunner::class)
class SetupTest {
    /**
     * Nothing is stored before launch, so the app opens on first-run setup.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivityRuntime>()

    @After
    fun reset() = resetAppState()

    @Test
    fun theFirstStartSetsUpTheGameFolderAndTheFirmware() {
        // One game with its PARAM.SFO, plus two .PUP files: one whose text the app rejects as
        // firmware and one it accepts.
        val games = File(app.cacheDir, "games").apply {
            resolve("Setup/PS3_GAME").mkdirs()
            resolve("Setup/PS3_GAME/PARAM.SFO").writeBytes(sfo("TITLE" to "Setup Quest", "TITLE_ID" to "BLUS30005"))
            resolve("BROKEN.PUP").writeText("not firmware")
            resolve("PS3UPDAT.PUP").writeText("SCEUF firmware")
        }
        assertTrue(compose.shows("Welcome to SELRITIX"))
        assertFalse(compose.shows("Games"))
        // With scroll = false the click action is sent without first scrolling to the node.
        compose.tap("Next", scroll = false)
        compose.tap("Choose folder", scroll = false)
        pick(compose.activity, Intent.ACTION_OPEN_DOCUMENT_TREE, Uri.fromFile(games))
        compose.tap("Next", scroll = false)
        // The firmware step lists the .PUP files in the picked folder with their size. Each file
        // here is a few bytes, far under 0.05 MB, so it shows as 0.0 MB.
        compose.waitUntil(WAIT_MS) { compose.shows("PS3UPDAT.PUP · 0.0 MB") }
        // The rejected file has to raise its own toast first, because toastAfter compares toast
        // counts and would otherwise return a stale one.
        assertEquals("That file is not a PS3 firmware file.", toastAfter { compose.tap("BROKEN.PUP · 0.0 MB", scroll = false) })
        assertEquals("Firmware installed", toastAfter { compose.tap("PS3UPDAT.PUP · 0.0 MB", scroll = false) })
        // The native side must agree with what the UI reported.
        assertTrue(NativeApp.hasFirmware())
        compose.tap("Next", scroll = false)
        compose.tap("OK", scroll = false)

        // Setup is stored as done, so later starts open the library.
        compose.waitUntil(WAIT_MS) { compose.shows("Setup Quest") }
        // Default false, so only a stored true passes.
        assertTrue(prefs().getBoolean(MainActivityRuntime.SETUP_COMPLETE, false))
        // Exactly one folder is stored: the picked tree's uri as a string.
        assertEquals(setOf(Uri.fromFile(games).toString()), prefs().getStringSet(GameLibraryRepository.FOLDERS, null))
    }
}

/** After setup: the BIOS screen installs a picked firmware file; a game folder whose access was lost brings setup back. */
@RunWith(RobolectricTestRunner::class)
class FirmwareTest {
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = setupDone(compose)

    @After
    fun reset() = resetAppState()

    @Test
    fun theBiosScreenInstallsThePickedFirmware() {
        // The same text the setup test's accepted file holds, so it passes the app's firmware
        // check.
        val firmware = File(app.cacheDir, "PS3UPDAT.PUP").apply { writeText("SCEUF firmware") }
        UiNavigator.navigate(AppRoute.BiosManager)
        compose.waitUntil(WAIT_MS) { compose.shows("No firmware installed") }
        // Matching on hasClickAction sends the click to the pressable node that carries this text.
        compose.onNode(hasText("Use the system file picker") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        // The install starts from the picker result, so the toast is awaited around pick itself.
        val installed = toastAfter { pick(compose.activity, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(firmware)) }
        assertEquals("Firmware installed", installed)
        compose.waitUntil(WAIT_MS) { compose.shows("Firmware installed") }
        compose.tap("Start system software", scroll = false)
        // Waits for a VM to exist; with no game loaded, the native side reports no serial.
        compose.waitUntil(WAIT_MS) { NativeApp.hasActiveVM() }
        assertNull(NativeApp.getGameSerial())
        // Left as a user would: back, then the menu's Exit game, ends in the library with no menu.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.tap("Exit game")
        compose.waitUntil(WAIT_MS) { compose.shows("Games") }
        compose.waitForIdle()
        // Both must be false: the VM has ended and the menu is gone.
        assertFalse(NativeApp.hasActiveVM() || compose.shows("Exit game"))
    }
}

/** A game folder whose access was lost (a reinstall, a restored backup) is dropped, and setup asks for one again. */
@RunWith(RobolectricTestRunner::class)
class SetupRecoveryTest {
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = setupDone(compose) {
        // A tree uri this test never granted access to, so the app can't open it when it starts.
        prefs().edit().putStringSet(GameLibraryRepository.FOLDERS, setOf("content://docs/tree/primary%3AGames")).commit()
    }

    @After
    fun reset() = resetAppState()

    @Test
    fun aLostGameFolderBringsSetupBack() {
        // Nothing is tapped: starting the app alone must drop the folder and return to setup.
        compose.waitForIdle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Couldn't open your saved game folder."))
        assertTrue(compose.onAllNodesWithText("Welcome to SELRITIX").fetchSemanticsNodes().isNotEmpty())
        // The folder set comes back empty rather than null, so the app stored an empty set instead
        // of removing the key.
        assertEquals(emptySet<String>(), prefs().getStringSet(GameLibraryRepository.FOLDERS, null))
        // Default true, so only a stored false passes.
        assertFalse(prefs().getBoolean(MainActivityRuntime.SETUP_COMPLETE, true))
    }
}
