/*
 * Plays a game through the library and the emulation menu to check pausing, frame capture, the
 * touch layout editor, exit, and saving, loading, deleting and importing save states. The menu is
 * opened with the back dispatcher; the tests expect the game paused while the menu or the layout
 * editor is up and running again once it closes. Slot indexes that slotStatesFor returns are
 * zero-based, while the UI shows them from 1. A second class calls applySaveResult and importState
 * directly to check which failure key each case sets, starting and shutting down the core by hand
 * for the import case.
 */
package com.selritix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.saves.SLOT_COUNT
import com.selritix.ui.saves.SaveMode
import com.selritix.ui.saves.applySaveResult
import com.selritix.ui.saves.importState
import com.selritix.ui.saves.slotStatesFor
import com.selritix.ui.touch.TouchControls
import com.torbevo.NativeApp
import com.torbevo.Rpcs3Bridge
import java.io.File
import kotlinx.coroutines.runBlocking
import net.rpcsx.EmulatorState
import net.rpcsx.RPCSX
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

/**
 * Shared by menuGame's PARAM.SFO and by the waits that check the core has booted this game.
 */
private const val SERIAL = "BLUS30010"

/**
 * The library folder is the parent of this folder, so the library lists it as Menu Quest.
 */
private fun menuGame(): File = File(RuntimeEnvironment.getApplication().cacheDir, "games/MenuGame").apply {
    resolve("PS3_GAME").mkdirs()
    resolve("PS3_GAME/PARAM.SFO").writeBytes(sfo("TITLE" to "Menu Quest", "TITLE_ID" to SERIAL))
}

/** Save states and the emulation menu, over a game running on the core stand-in. */
@RunWith(RobolectricTestRunner::class)
class EmulationMenuTest {
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = setupDone(compose) {
        // Registers the games folder as a library folder, so Menu Quest shows up on the library
        // screen.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivityRuntime.PREFERENCES, 0).edit()
            .putStringSet("library.folders", setOf(menuGame().parent!!)).commit()
    }

    @After
    fun reset() = resetAppState()

    /**
     * Clicks through the semantics action on the shown node, so it works without scrolling or
     * touch coordinates.
     */
    private fun tap(text: String) = compose.shownNode(hasText(text)).performSemanticsAction(SemanticsActions.OnClick)

    private fun waitFor(text: String) = compose.waitUntil(WAIT_MS) { compose.shows(text) }

    private fun play() {
        waitFor("Menu Quest")
        compose.onNodeWithContentDescription("Play").performSemanticsAction(SemanticsActions.OnClick)
        // The game counts as started once the core reports this serial, not when the UI changes.
        compose.waitUntil(WAIT_MS) { NativeApp.getGameSerial() == SERIAL }
        compose.waitForIdle()
    }

    private fun back() {
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    @Test
    fun theBackKeyPausesTheGameUnderTheMenuWhichCapturesClosesAndExits() {
        play()
        back()
        // Both the app's state and the core's state are checked, since the menu pauses each of
        // them.
        assertEquals(EmuState.PAUSED, MainActivityRuntime.eState.value)
        assertEquals(EmulatorState.Paused, RPCSX.state)
        tap("Capture RSX frame")
        waitFor("Armed: the next frame will be captured")
        assertTrue(Rpcs3Bridge.frameCaptureArmed)

        // Close may be below the visible part of the menu, so it is scrolled to first.
        compose.onNodeWithText("Close").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertFalse(compose.shows("Exit game"))
        assertEquals(EmuState.RUNNING, MainActivityRuntime.eState.value)
        assertEquals(EmulatorState.Running, RPCSX.state)

        back()
        // The layout editor keeps the game paused under it.
        tap("Edit touch controls")
        compose.waitForIdle()
        assertTrue(TouchControls.editMode.value)
        assertFalse(compose.shows("Exit game"))
        assertEquals(EmuState.PAUSED, MainActivityRuntime.eState.value)
        tap("Discard")
        compose.waitForIdle()
        // Moves the compose clock forward three seconds before the game is expected to run again
        // after Discard.
        compose.mainClock.advanceTimeBy(3_000)
        compose.waitUntil(WAIT_MS) { MainActivityRuntime.eState.value == EmuState.RUNNING }

        back()
        tap("Exit game")
        waitFor("Games")
        assertFalse(NativeApp.hasActiveVM())
    }

    @Test
    fun savesLoadsDeletesAndImportsStates() {
        val context = RuntimeEnvironment.getApplication()
        play()
        back()
        tap("Save state")
        tap("Slot 2")
        waitFor("Exit game")
        // Slot 2 in the UI is index 1 in the stored list.
        assertEquals(listOf(1), slotStatesFor(context, SERIAL))

        tap("Load state")
        // The load page counts as open once the folder name MenuGame shows.
        waitFor("MenuGame")
        tap("Slot 2")
        waitFor("Exit game")

        tap("Load state")
        waitFor("MenuGame")
        // A long click on a slot opens a dialog, and the Delete inside that dialog is the one
        // clicked.
        compose.shownNode(hasText("Slot 2")).performSemanticsAction(SemanticsActions.OnLongClick)
        compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Delete · 2")
        assertEquals(emptyList<Int>(), slotStatesFor(context, SERIAL))

        val state = File(context.cacheDir, "picked.state").apply { writeText("a state") }
        tap("Import")
        compose.runOnUiThread {
            val shadow = shadowOf(compose.activity)
            // Delivers the state file as the result of the picker that Import just started.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(state)))
        }
        waitFor("Imported to slot · 1")
        // The import went to the first free slot, shown as 1 and stored as index 0.
        assertEquals(listOf(0), slotStatesFor(context, SERIAL))

        // The library's game menu offers the saved states: the game starts under the menu's load page.
        back()
        tap("Exit game")
        waitFor("Games")
        // The library needs the core fully gone before a game menu can start it again.
        compose.waitUntil(WAIT_MS) { !NativeApp.hasActiveVM() }
        val card = hasText("Menu Quest") and hasClickAction()
        val load = hasText("Load state") and hasAnyAncestor(isDialog())
        // The entry shows once the menu has found the game's states; a menu opened while the library was still
        // coming back is gone with the screen it opened on, so it is opened again.
        val end = System.currentTimeMillis() + WAIT_MS
        // Polls on real time with its own deadline and fails with a message if Load state never
        // shows up.
        while (compose.onAllNodes(load).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < end) { "the game menu offers no Load state" }
            // A long click is sent only when no dialog is open, so a menu that is already up is
            // not opened twice.
            if (compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty()) {
                compose.onAllNodes(card)[0].performSemanticsAction(SemanticsActions.OnLongClick)
            }
            Thread.sleep(20)
        }
        compose.onNode(load).performSemanticsAction(SemanticsActions.OnClick)
        // Loading from the library boots the game and lands on the menu's load page, which shows
        // Import.
        compose.waitUntil(WAIT_MS) { NativeApp.getGameSerial() == SERIAL && compose.shows("Import") }
    }

    @Test
    fun anEndedGameLeavesAnAutosaveToLoad() {
        play()
        // Stopping the game is what leaves the autosave that the next play lists under Load state.
        MainActivityRuntime.stop()
        waitFor("Games")
        play()
        back()
        tap("Load state")
        waitFor("Autosave")
        tap("Autosave")
        waitFor("Exit game")
    }
}

/** The rules under the save states: which failure shows which message. */
@RunWith(RobolectricTestRunner::class)
class SaveStateRulesTest {
    @After
    fun reset() = resetAppState()

    @Test
    fun aFailedSaveOrLoadNamesItsCauseHardcoreFirst() {
        val failure = mutableStateOf<String?>("old")
        var backs = 0
        // Success calls the back callback once and clears the old failure.
        applySaveResult(true, { backs++ }, hardcore = false, busy = false, SaveMode.Save, failure)
        assertEquals(1 to null, backs to failure.value)
        // With hardcore and busy both set, hardcore is the reported cause.
        applySaveResult(false, { backs++ }, hardcore = true, busy = true, SaveMode.Save, failure)
        assertEquals("savestate.error.hardcore", failure.value)
        applySaveResult(false, { backs++ }, hardcore = false, busy = true, SaveMode.Save, failure)
        assertEquals("savestate.error.memcardBusy", failure.value)
        applySaveResult(false, { backs++ }, hardcore = false, busy = false, SaveMode.Load, failure)
        // A failed load sets the load error and does not call back, so the count stays at 1.
        assertEquals(1 to "savestate.error.load", backs to failure.value)
    }

    @Test
    fun anImportNeedsARunningGameAReadableFileAndAFreeSlot() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val failure = mutableStateOf<String?>(null)
        val notice = mutableStateOf<String?>(null)
        val refresh = mutableStateOf(0)
        val state = Uri.fromFile(File(context.cacheDir, "s.state").apply { writeText("a state") })
        importState(context, state, failure, notice, refresh)
        // With no game running the import is refused before the file is read.
        assertEquals("savestate.import.needsGame", failure.value)

        NativeApp.initialize(File(context.filesDir, "core").path)
        // Boots the core on its own thread and spins until it reports the serial, since
        // runVMThread does not return while the game runs.
        Thread { NativeApp.runVMThread(menuGame().path) }.start()
        while (NativeApp.getGameSerial() != SERIAL) Thread.sleep(10)
        importState(context, Uri.fromFile(File(context.cacheDir, "missing.state")), failure, notice, refresh)
        assertEquals("savestate.import.failed", failure.value)
        repeat(SLOT_COUNT) { importState(context, state, failure, notice, refresh) }
        // Each of the SLOT_COUNT imports fills a free slot, and a success also clears the earlier
        // failure.
        assertNull(failure.value)
        importState(context, state, failure, notice, refresh)
        // One more import than there are slots is refused as slots full.
        assertEquals("savestate.import.slotsFull", failure.value)
        NativeApp.shutdown()
        // Waits for the core to be gone so the next test starts without a running game.
        while (NativeApp.hasActiveVM()) Thread.sleep(10)
    }
}
