/*
 * Drives the save manager, the achievements sign-in and hardcore switch, and the trophy lists
 * through the running activity, and checks the achievement filter on plain items. Each UI test
 * first writes the files a screen reads: save folders with a PARAM.SFO, a state file, or
 * trophies.json sets. It then opens the route and waits for text to appear, because screens fill
 * in after they are shown. The helpers match text as a substring, so "Quest" also finds "Save
 * manager · Quest".
 */
package com.selritix

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.selritix.navigation.AppRoute
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.achievements.AchFilter
import com.selritix.ui.achievements.AchievementItem
import com.selritix.ui.achievements.accepts
import com.selritix.ui.saves.stateDir
import com.torbevo.NativeApp
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The save manager, achievements, trophies. */
@RunWith(RobolectricTestRunner::class)
class SavesAchievementsTrophiesTest {
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = setupDone(compose)

    @After
    fun reset() = resetAppState()

    /**
     * Fetches every matching node rather than one, so a text shown twice still counts, and an
     * empty list means the text is not on screen.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = compose.waitUntil(WAIT_MS) { shown(text) }

    /**
     * The wait for idle after the click lets the next assertion see the screen the click led to.
     */
    private fun tap(text: String) {
        compose.shownNode(hasText(text)).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    @Test
    fun theSaveManagerListsEveryGamesSavesOrOneGamesAndBacksThemUp() {
        val app = RuntimeEnvironment.getApplication()
        for ((folder, title) in listOf("BLUS30010-SAVE" to "Quest Save", "BLES00002-DATA" to "Other Save")) {
            File(SaveDataManager.dir(app), folder).apply { mkdirs() }.resolve("PARAM.SFO").writeBytes(sfo("TITLE" to title))
        }
        // State files are numbered from zero while the list counts from one, so slot2.state is
        // listed as "Slot 3" below. Its text is the game path that the GameInfo used later also
        // carries.
        File(stateDir(app, "BLUS30010").apply { mkdirs() }, "slot2.state").writeText("/games/Quest")
        compose.open(AppRoute.SaveManager())
        waitFor("Quest Save")
        assertTrue(shown("Other Save") && shown("Save states") && shown("Slot 3"))

        tap("Back up all")
        // Three is the two save folders plus the one save state.
        waitFor("Backed up 3 saves")
        // single() holds the test to exactly one backup folder having been made.
        val backup = File(app.getExternalFilesDir(null), "backups").listFiles()!!.single()
        assertTrue(File(backup, "dev_hdd0/home/00000001/savedata/BLES00002-DATA/PARAM.SFO").isFile)
        assertTrue(File(backup, "savestates/BLUS30010/slot2.state").isFile)
        tap("OK")

        // Opened for one game, the list shows only that serial's saves and states: BLUS30010-SAVE
        // and its slot carry the serial, BLES00002-DATA does not.
        compose.open(AppRoute.SaveManager(GameInfo(Uri.fromFile(File("/games/Quest")), "Quest", "BLUS30010")))
        waitFor("Save manager · Quest")
        waitFor("Quest Save")
        assertTrue(shown("Slot 3"))
        assertFalse(shown("Other Save"))
    }

    @Test
    fun achievementsSignInAndOutAndHardcoreGoesOnOnlyOnceConfirmed() {
        compose.open(AppRoute.Achievements)
        waitFor("Start a game to see its achievements.")
        tap("Log in")
        // A log in with both fields still empty fails, and its error must be dismissed before
        // typing.
        waitFor("Couldn't sign in")
        tap("OK")
        compose.shownNode(hasText("User name")).performTextInput("ann")
        compose.onNodeWithText("Password").performTextInput("secret")
        tap("Log in")
        waitFor("Signed in as ann")
        tap("Log out")
        waitFor("User name")

        // Turning hardcore on needs the dialog's OK, and Cancel leaves it off. Turning it off
        // takes one tap and shows no dialog.
        tap("Hardcore mode")
        tap("Cancel")
        assertFalse(NativeApp.hardcoreMode)
        tap("Hardcore mode")
        assertTrue(shown("Hardcore mode turns save states off."))
        tap("OK")
        assertTrue(NativeApp.hardcoreMode)
        tap("Hardcore mode")
        assertFalse(NativeApp.hardcoreMode)
    }

    /**
     * Writes a set as trophies.json under the core's trophy folder for [id]. Each trophy is a
     * (name, hidden, unlocked) triple and takes its list position as its id.
     */
    private fun trophySet(id: String, title: String, serial: String, vararg trophies: Triple<String, Boolean, Boolean>) {
        val list = JSONArray()
        trophies.forEachIndexed { i, (name, hidden, unlocked) ->
            list.put(JSONObject().put("id", i).put("name", name).put("hidden", hidden).put("unlocked", unlocked))
        }
        File(MainActivityRuntime.coreDir, "dev_hdd0/home/00000001/trophy/$id").apply { mkdirs() }.resolve("trophies.json")
            .writeText(JSONObject().put("title", title).put("serial", serial).put("trophies", list).toString())
    }

    @Test
    fun trophiesOpenByGameHiddenOnesFollowTheToggleAndTheCurrentGameCanStandAlone() {
        // Quest has two of its three trophies unlocked, shown as "2 / 3". An unlocked hidden
        // trophy is listed anyway; only the locked hidden one waits for the toggle. The third
        // folder holds no trophies.json.
        trophySet("NPWR00001_00", "Quest", "BLUS30010", Triple("First Steps", false, true), Triple("Secret Ending", true, false), Triple("Hidden Win", true, true))
        trophySet("NPWR00002_00", "Other Game", "BLES00002", Triple("Other Cup", false, false))
        File(MainActivityRuntime.coreDir, "dev_hdd0/home/00000001/trophy/NPWR00003_00").mkdirs()
        compose.open(AppRoute.Trophies)
        waitFor("Quest")
        assertTrue(shown("2 / 3") && shown("Other Game"))
        tap("Quest")
        assertTrue(shown("First Steps") && shown("Hidden Win"))
        assertFalse(shown("Secret Ending"))
        tap("Show hidden")
        assertTrue(shown("Secret Ending"))

        // With no game running, this filter leaves nothing. Leaving the screen and opening it
        // again picks up the game set below.
        tap("Current game only")
        waitFor("No trophies")
        MainActivityRuntime.currentGame.value = GameInfo(Uri.fromFile(File("/games/Quest")), "Quest", "BLUS30010")
        compose.open(AppRoute.Home)
        compose.open(AppRoute.Trophies)
        waitFor("Quest")
        assertFalse(shown("Other Game"))
    }

    @Test
    fun theAchievementFilterKeepsUnlockedLockedOrMissableOnes() {
        // Type 1 marks an item as missable: MISSABLE keeps items 3 and 4 whether or not they are
        // unlocked.
        fun item(id: Int, unlocked: Boolean, type: Int = 0) = AchievementItem(id, "A$id", "", 5, unlocked, progress = "", iconUrl = "", type = type)
        val items = listOf(item(1, true), item(2, false), item(3, false, type = 1), item(4, true, type = 1))
        fun ids(filter: AchFilter) = items.filter(filter::accepts).map { it.id }
        assertEquals(listOf(1, 2, 3, 4), ids(AchFilter.ALL))
        assertEquals(listOf(1, 4), ids(AchFilter.UNLOCKED))
        assertEquals(listOf(2, 3), ids(AchFilter.LOCKED))
        assertEquals(listOf(3, 4), ids(AchFilter.MISSABLE))
    }
}
