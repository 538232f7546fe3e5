/*
 * Launches games through the running activity, both from the library's Play button and from the
 * VIEW intents another app would send, and checks the rules beneath a session without any UI. Each
 * game is a folder or an ISO image built on the spot, with a PARAM.SFO that names its serial and
 * title. The core then reports that serial and title and a container format. Waits are polls: the
 * Compose rule's waitUntil, with idled advancing the main looper so that posts from the VM threads
 * run, or the plain waitFor loop where no activity exists.
 */
package com.selritix

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.platform.app.InstrumentationRegistry
import com.selritix.config.ConfigStore
import com.selritix.runtime.MainActivityRuntime
import com.selritix.runtime.autoProgressiveScanHold
import com.torbevo.NativeApp
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.test.runTest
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
import org.robolectric.shadows.ShadowToast

/** A game folder holding a PARAM.SFO for [serial] and [title]. */
private fun gameFolder(name: String, serial: String, title: String): File =
    File(RuntimeEnvironment.getApplication().cacheDir, "games/$name").apply {
        // Returns the game folder itself, the one holding PS3_GAME, not PS3_GAME.
        resolve("PS3_GAME").mkdirs()
        resolve("PS3_GAME/PARAM.SFO").writeBytes(sfo("TITLE" to title, "TITLE_ID" to serial))
    }

/** An ISO 9660 disc image holding PS3_GAME/PARAM.SFO: the root directory at sector 18, PS3_GAME's at 19, the file at 20. */
private fun discImage(serial: String, title: String): File {
    val sfo = sfo("TITLE" to title, "TITLE_ID" to serial)
    // 21 sectors of 2048 bytes cover sectors 0 to 20, and the ISO 9660 fields written here are
    // little-endian.
    val image = ByteBuffer.allocate(21 * 2048).order(ByteOrder.LITTLE_ENDIAN)
    // Writes an ISO 9660 directory record at byte [at]. It holds the record length (33 plus the
    // name), the extent's sector at +2, the data length at +10, the name length at +32 and the
    // name from +33. Only the little-endian halves of the both-endian fields are filled.
    fun record(at: Int, sector: Int, length: Int, name: String) {
        image.put(at, (33 + name.length).toByte()).putInt(at + 2, sector).putInt(at + 10, length).put(at + 32, name.length.toByte())
        name.forEachIndexed { i, c -> image.put(at + 33 + i, c.code.toByte()) }
    }
    "\u0001CD001".forEachIndexed { i, c -> image.put(16 * 2048 + i, c.code.toByte()) }
    // The root directory's record sits at offset 156 of the descriptor, and its one-byte name 0 is
    // the one ISO 9660 gives a directory's own entry.
    record(16 * 2048 + 156, 18, 2048, "\u0000")
    record(18 * 2048, 19, 2048, "PS3_GAME")
    // The ;1 suffix is the ISO 9660 file version. The length is the SFO's size, so a reader takes
    // just those bytes from sector 20.
    record(19 * 2048, 20, sfo.size, "PARAM.SFO;1")
    image.position(20 * 2048)
    image.put(sfo)
    return File(RuntimeEnvironment.getApplication().cacheDir, "Disc.iso").apply { writeBytes(image.array()) }
}

/**
 * Polls every 10 ms on the calling thread and throws IllegalStateException once WAIT_MS has
 * passed. It advances no looper.
 */
private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + WAIT_MS
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Launching a game, through the running activity: from the library, and handed over by another app. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = setupDone(compose) {
        // parentFile is the shared games folder, which becomes the library's only folder.
        val folder = gameFolder("Session", "BLUS30001", "Session Quest").parentFile!!
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivityRuntime.PREFERENCES, 0).edit()
            .putStringSet("library.folders", setOf(folder.path))
            .putString("config.global", """{"ps3.accurateSpuRsv": false, "affinityMode": 1}""")
            // Stored under the folder's name before the serial was known.
            .putString("config.game.Session", """{"affinityMode": 2}""")
            .commit()
    }

    @After
    fun reset() = resetAppState()

    /** Runs what other threads posted to the main thread, its delayed posts included. */
    private fun idled(condition: () -> Boolean): () -> Boolean = {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    /**
     * Runs on the UI thread because it calls into the activity directly.
     */
    private fun handOver(file: File) = compose.runOnUiThread {
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(file))
        // Another app's implicit VIEW finds this activity.
        assertEquals(MainActivityRuntime::class.java.name, compose.activity.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // The intent goes to the activity already running, through onNewIntent, as when an app
        // hands over a file while this one is open.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, intent)
    }

    @Test
    fun runsTheGameWithItsSettingsAndReturnsToTheLibrary() {
        compose.waitUntil(WAIT_MS) { compose.shows("Session Quest") }
        compose.onNodeWithContentDescription("Play").performSemanticsAction(SemanticsActions.OnClick)
        // The serial the core reports shows that the launch reached the VM.
        compose.waitUntil(WAIT_MS) { NativeApp.getGameSerial() == "BLUS30001" }
        compose.waitForIdle()
        // The library's "Games" label has to be gone for the game screen to have replaced it.
        assertFalse(compose.shows("Games"))
        // The game's own affinity wins over the global one; the global SPU setting beats the default.
        assertEquals(2, NativeApp.affinityMode)
        assertEquals(false, NativeApp.settings["accurateSpuRsv"])
        // The overrides stored under the folder's name are found under the serial once the game is
        // known.
        assertEquals(mapOf("affinityMode" to 2), ConfigStore.loadOverrides("BLUS30001"))

        MainActivityRuntime.stop()
        compose.waitUntil(WAIT_MS) { compose.shows("Games") }
        assertFalse(NativeApp.hasActiveVM())
        assertNull(MainActivityRuntime.currentGame.value)
        // After the stop, the game has a last played time.
        assertTrue(PlayTime.lastPlayed("BLUS30001") > 0)
    }

    @Test
    fun aFileThatIsNoGameFailsWithTheCoresReason() {
        val notAGame = File(RuntimeEnvironment.getApplication().cacheDir, "notes.txt").apply { writeText("hello") }
        // A text file has no PARAM.SFO, so the core refuses it, and the toast ends with the name
        // of its reason.
        handOver(notAGame)
        compose.waitUntil(WAIT_MS, idled { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("Game failed to start: InvalidFileOrFolder", ShadowToast.getTextOfLatestToast())
        // Back to the app that handed it over.
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun aHandedOverGameTakesItsIdentityFromTheCore() {
        handOver(gameFolder("Handed", "BLES30002", "Handed Over"))
        compose.waitUntil(WAIT_MS, idled { MainActivityRuntime.currentGame.value != null })
        val game = MainActivityRuntime.currentGame.value!!
        // FOLDER is the container format of a game handed over as a folder; the disc test expects
        // ISO for an image.
        assertEquals(listOf("BLES30002", "Handed Over", "FOLDER"), listOf(game.serial, game.title, game.containerFormat))
        // Its play time starts once the game is known.
        compose.waitUntil(WAIT_MS, idled { PlayTime.lastPlayed("BLES30002") > 0 })
        MainActivityRuntime.stop()
        // A session that was handed over finishes the activity when it stops, instead of showing
        // the library.
        compose.waitUntil(WAIT_MS, idled { compose.activity.isFinishing })
    }

    @Test
    fun aHandedOverDiscImageBootsFromItsParamSfo() {
        handOver(discImage("BLES30003", "Disc Quest"))
        compose.waitUntil(WAIT_MS, idled { MainActivityRuntime.currentGame.value != null })
        val game = MainActivityRuntime.currentGame.value!!
        assertEquals(listOf("BLES30003", "Disc Quest", "ISO"), listOf(game.serial, game.title, game.containerFormat))
    }
}

/** The rules that sessions rest on: restarts, the BIOS boot, the progressive scan hold. */
@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
    @After
    fun reset() = resetAppState()

    @Test
    fun aRestartAskedForDuringARunFiresOnce() {
        // The preferences come from their own file because this class creates no activity.
        MainActivityRuntime.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", 0)
        MainActivityRuntime.launchGame(GameInfo(Uri.fromFile(gameFolder("A", "BLUS30003", "A")), "A", "BLUS30003"))
        waitFor { NativeApp.getGameSerial() == "BLUS30003" }
        // An empty game file boots the system software, after the game has stopped.
        MainActivityRuntime.m_szGamefile = ""
        MainActivityRuntime.start()
        waitFor { NativeApp.hasActiveVM() && NativeApp.getGameSerial() == null }
        assertEquals(EmuState.RUNNING, MainActivityRuntime.eState.value)
        MainActivityRuntime.stop()
        waitFor { !MainActivityRuntime.vmRunLoopActive }
        // The pause leaves time for a second, unwanted start to show before the test checks that
        // the VM is gone and the state is STOPPED.
        Thread.sleep(200)
        assertFalse(NativeApp.hasActiveVM())
        assertEquals(EmuState.STOPPED, MainActivityRuntime.eState.value)
    }

    @Test
    fun theProgressiveScanHoldReleasesItsButtons() {
        // runVMThread is called on a thread of its own, and waitFor then holds the test until a VM
        // is active.
        Thread { NativeApp.runVMThread(gameFolder("P", "BLUS30004", "P").path) }.start()
        waitFor { NativeApp.hasActiveVM() }
        runTest {
            // runTest's virtual clock lets the one-second delay pass without real waiting, so held
            // samples the pressed buttons one second into the hold.
            val held = async { delay(1_000); NativeApp.pressedButtons.toSet() }
            autoProgressiveScanHold()
            assertEquals(setOf(0 to 100, 0 to 96), held.await())
        }
        // Once the hold returns, every button it pressed has been let go.
        assertTrue(NativeApp.pressedButtons.isEmpty())
        // The VM is shut down and waited out, so the test leaves no VM running.
        NativeApp.shutdown()
        waitFor { !NativeApp.hasActiveVM() }
    }
}
