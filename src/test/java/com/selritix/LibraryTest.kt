/*
 * Drives the game library through the running activity and checks the rules behind it directly.
 * LibraryTest seeds a disc game in a library folder and an installed title in the block given to
 * setupDone, then searches, launches, sorts, switches layouts and clears recents through the UI,
 * reading HomeViewModel's state to check exact lists. LibraryRulesTest calls Ps3Sfo.parse on byte
 * arrays and HomeViewModel.visibleGames on hand-built GameInfo lists, with no activity. Both call
 * resetAppState after each test.
 */
package com.selritix

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import com.selritix.data.library.GameLibraryRepository
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.home.GameSource
import com.selritix.ui.home.HomeSort
import com.selritix.ui.home.HomeViewModel
import com.selritix.ui.home.LibraryLayout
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

/** The game library, through the running activity, on a game folder and an installed title. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * Not annotated as a rule itself: it runs only through the chain that setupDone builds around
     * it.
     */
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = setupDone(compose) {
        val app = RuntimeEnvironment.getApplication()
        // The path of this folder is the only entry of the FOLDERS set written below, so the
        // library looks here for disc games.
        val folder = File(app.cacheDir, "games")
        // Disc layout: PARAM.SFO sits under Alpha/PS3_GAME, and TITLE_01 holds the name that only
        // shows once EnglishTitles is set at the end of the test.
        File(folder, "Alpha/PS3_GAME").apply { mkdirs() }.resolve("PARAM.SFO")
            .writeBytes(sfo("TITLE" to "Alpha Quest", "TITLE_01" to "Alpha Quest EN", "TITLE_ID" to "BLUS00001"))
        // The installed title gets its own directory, named by its serial, under installedDir.
        GameLibraryRepository.installedDir(app).resolve("NPUB00002").apply { mkdirs() }.resolve("PARAM.SFO")
            .writeBytes(sfo("CATEGORY" to "HG", "TITLE" to "Beta Racer", "TITLE_ID" to "NPUB00002"))
        // commit() writes synchronously, so the folder set is stored when the block returns rather
        // than at some later point.
        app.getSharedPreferences(MainActivityRuntime.PREFERENCES, 0).edit()
            .putStringSet(GameLibraryRepository.FOLDERS, setOf(folder.path)).commit()
    }

    @After
    fun reset() = resetAppState()

    @Test
    fun findsSearchesSortsAndLaysOutTheGames() {
        // The view model's state gives exact order and membership, which the screen alone can't
        // prove.
        val state = ViewModelProvider(compose.activity)[HomeViewModel::class.java].state
        // The installed title is waited for first, then both titles and both serials must be on
        // screen.
        compose.waitUntil(WAIT_MS) { compose.shows("Beta Racer") }
        listOf("Alpha Quest", "BLUS00001", "NPUB00002").forEach { assertTrue(it, compose.shows(it)) }

        // The library keyboard narrows the games to what is typed; close clears the query.
        compose.searchFor("be")
        // "be" is in "Beta Racer" but in neither "Alpha Quest" nor either serial, so exactly one
        // game is left.
        assertEquals(listOf("Beta Racer"), state.value.visibleGames.map { it.title })
        assertFalse(compose.shows("Alpha Quest"))
        // Closing the search clears the query, and the full list returns.
        compose.onNodeWithContentDescription("Close").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertTrue(compose.shows("Alpha Quest"))

        // A launch from the selected card runs the game; back in the library, the recents row shows it,
        // and the sort follows.
        compose.tap("Beta Racer", scroll = false)
        // The card tapped just before is the selected one, so Play launches that card's game.
        compose.onNodeWithContentDescription("Play").performSemanticsAction(SemanticsActions.OnClick)
        // The serial of currentGame shows that the installed title was launched, not the other
        // card.
        compose.waitUntil(WAIT_MS) { NativeApp.hasActiveVM() }
        assertEquals("NPUB00002", MainActivityRuntime.currentGame.value?.serial)
        // Stopping returns to the library, where the recents row with its Clear all button must
        // appear.
        MainActivityRuntime.stop()
        compose.waitUntil(WAIT_MS) { compose.shows("Recently played") && compose.shows("Clear all") }
        assertEquals(listOf("Beta Racer"), state.value.recents.map { it.title })
        // Before the sort changes, title order still puts Alpha Quest first.
        assertEquals("Alpha Quest", state.value.visibleGames.first().title)
        compose.onNodeWithContentDescription("Sort").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        // Under Recently played, the game just run leads and the never-played Alpha Quest follows.
        compose.tap("Recently played", scroll = false)
        assertEquals(listOf("Beta Racer", "Alpha Quest"), state.value.visibleGames.map { it.title })

        // Grid, list, shelf, and back to the grid.
        for (glyph in listOf("☰", "▭", "▦")) {
            // Each Layout click moves one step, and the games must stay visible in every layout;
            // three steps bring the layout back to Grid.
            compose.onNodeWithContentDescription("Layout").performSemanticsAction(SemanticsActions.OnClick)
            compose.waitForIdle()
            compose.onNodeWithText(glyph).assertExists()
            assertTrue(compose.shows("Alpha Quest"))
        }
        assertEquals(LibraryLayout.Grid, state.value.layout)

        // The switch is made on the UI thread; afterwards the TITLE_01 value, "Alpha Quest EN", is
        // shown.
        compose.runOnUiThread { EnglishTitles.set(true) }
        compose.waitUntil(WAIT_MS) { compose.shows("Alpha Quest EN") }
        // Clearing the recents removes the row along with its heading.
        compose.tap("Clear all", scroll = false)
        assertFalse(compose.shows("Recently played"))
    }
}

/** The rules the library rests on: reading PARAM.SFO, the sort orders, the query and source filter. */
@RunWith(RobolectricTestRunner::class)
class LibraryRulesTest {
    @After
    fun reset() = resetAppState()

    @Test
    fun readsParamSfoAndRefusesBrokenOnes() {
        // Holds two string values, one with non-ASCII letters, and one integer, each expected back
        // unchanged and with its type.
        val good = sfo("TITLE" to "Gamma Ünïcode", "TITLE_ID" to "BLES00003", "PARENTAL_LEVEL" to 5)
        assertEquals(mapOf("TITLE" to "Gamma Ünïcode", "TITLE_ID" to "BLES00003", "PARENTAL_LEVEL" to 5), Ps3Sfo.parse(good))
        // Cutting the last 6 bytes, keeping only the first 12, or giving plain text each yields
        // null rather than a partial map.
        assertNull(Ps3Sfo.parse(good.copyOf(good.size - 6)))
        assertNull(Ps3Sfo.parse(good.copyOf(12)))
        assertNull(Ps3Sfo.parse("not a PARAM.SFO at all".toByteArray()))
    }

    @Test
    fun sortsAndFiltersTheGames() {
        // No activity runs in this test, so MainActivityRuntime.prefs is given a preferences file
        // before anything reads it.
        MainActivityRuntime.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", 0)
        // isPsn marks the installed game, so GameSource.Installed keeps only gamma and
        // GameSource.Folder keeps the other two.
        fun game(title: String, serial: String, installed: Boolean) =
            GameInfo(Uri.parse("file:///g/$serial"), title, serial, isPsn = installed)
        val games = listOf(game("gamma", "NPEB00003", true), game("Alpha", "BLUS00001", false), game("beta", "BLES00002", false))
        fun titles(query: String = "", sort: HomeSort = HomeSort.Title, source: GameSource? = null) =
            HomeViewModel.visibleGames(games, query, sort, source, null).map { it.title }

        assertEquals(listOf("Alpha", "beta", "gamma"), titles())
        // Unknown compatibility for all: title order.
        assertEquals(listOf("Alpha", "beta", "gamma"), titles(sort = HomeSort.Compatibility))
        // The pause keeps the two session starts apart, so NPEB00003 is strictly the latest;
        // Recently played lists it first and the unplayed Alpha last.
        PlayTime.startSession("BLES00002")
        Thread.sleep(5)
        PlayTime.startSession("NPEB00003")
        assertEquals(listOf("gamma", "beta", "Alpha"), titles(sort = HomeSort.RecentlyPlayed))

        // The query ignores case and matches titles ("BET" finds beta) as well as serials ("blus"
        // finds Alpha through BLUS00001).
        assertEquals(listOf("beta"), titles(query = "BET"))
        assertEquals(listOf("Alpha"), titles(query = "blus"))
        assertEquals(listOf("gamma"), titles(source = GameSource.Installed))
        assertEquals(listOf("Alpha", "beta"), titles(source = GameSource.Folder))
        // Query and source filter both apply: Alpha matches the query but isn't installed, so
        // nothing is left.
        assertEquals(emptyList<String>(), titles(query = "alpha", source = GameSource.Installed))
    }
}
