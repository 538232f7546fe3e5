/*
 * Checks game categories and library backgrounds in two ways. The first drives the running
 * activity through chips, long-press menus, dialogs and the system picker, and reads
 * HomeViewModel's state and GameCategories alongside the screen. The second calls GameCategories
 * and applyPickedBackground directly, with native graphics so that test PNGs really decode and the
 * toasts tell each outcome. The UI tests first seed a cache folder with two games' PARAM.SFO files
 * and list that folder in the preferences, so the library has something to show. After every test,
 * resetAppState runs.
 */
package com.selritix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.home.HomeViewModel
import com.selritix.ui.home.LibraryBackground
import com.selritix.ui.home.applyPickedBackground
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** A PNG of [width] × [height] with a gradient, so that bigger pictures take more bytes. */
private fun png(width: Int, height: Int): ByteArray {
    // Alpha is forced to opaque. The low 24 bits come from the pixel's index times a constant, so
    // neighbouring pixels differ.
    val colors = IntArray(width * height) { 0xFF000000.toInt() or (it * 2654435761L).toInt().and(0xFFFFFF) }
    val out = java.io.ByteArrayOutputStream()
    // PNG is lossless, so the quality argument of 100 has no effect on the output.
    Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
    return out.toByteArray()
}

/** Categories and library backgrounds, through the running activity. */
@RunWith(RobolectricTestRunner::class)
class CategoriesAndBackgroundsTest {
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = setupDone(compose) {
        val app = RuntimeEnvironment.getApplication()
        val folder = File(app.cacheDir, "games")
        // Each game is a folder named by its serial, holding PS3_GAME/PARAM.SFO. The file is built
        // by sfo from the title and title id pairs.
        for ((title, serial) in listOf("Alpha Quest" to "BLUS00001", "Beta Racer" to "BLES00002")) {
            File(folder, "$serial/PS3_GAME").apply { mkdirs() }.resolve("PARAM.SFO")
                .writeBytes(sfo("TITLE" to title, "TITLE_ID" to serial))
        }
        // commit writes synchronously, so the folder setting is stored by the time the setup block
        // returns.
        app.getSharedPreferences(MainActivityRuntime.PREFERENCES, 0).edit()
            .putStringSet(com.selritix.data.library.GameLibraryRepository.FOLDERS, setOf(folder.path)).commit()
    }

    @After
    fun reset() = resetAppState()

    /**
     * Requiring a click action picks out the chip or button from any plain text with the same
     * words.
     */
    private fun node(text: String) = compose.shownNode(hasText(text) and hasClickAction())

    private fun tap(node: SemanticsNodeInteraction) {
        node.performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun tap(text: String) = tap(node(text))

    /** The filter chips scroll sideways, past the screen's edge. */
    private fun chip(text: String) = tap(node(text).performScrollTo())

    private fun longPress(text: String) {
        node(text).performSemanticsAction(SemanticsActions.OnLongClick)
        compose.waitForIdle()
    }

    @Test
    fun createsFiltersRenamesAndDeletesCategories() {
        // The HomeViewModel is taken from the activity's ViewModel store, so the filtered list can
        // be checked alongside the screen.
        val state = ViewModelProvider(compose.activity)[HomeViewModel::class.java].state
        // The library fills in after start-up. This waits, up to WAIT_MS, until the second seeded
        // game is shown.
        compose.waitUntil(WAIT_MS) { compose.shows("Beta Racer") }

        // The game menu makes a category with the game in it; its chip shows only its games.
        longPress("Alpha Quest")
        tap("New category")
        // The new-category dialog's field is the only node here that takes text.
        compose.onNode(hasSetTextAction()).performTextInput("RPG")
        tap("Add")
        // Categories store games by serial, not by title.
        assertEquals(setOf("BLUS00001"), GameCategories.membersOf("RPG"))
        chip("RPG")
        // Only Alpha Quest is in RPG, so the chip leaves one game of the two.
        assertEquals(listOf("Alpha Quest"), state.value.visibleGames.map { it.title })

        // Out of the category again, from the menu's check box.
        longPress("Alpha Quest")
        // The menu names the category beside its chip.
        tap(compose.onNode(hasText("RPG") and hasAnyAncestor(isDialog())))
        // Cancel only closes the menu. The untick has already taken effect, as the next two
        // asserts show.
        tap("Cancel")
        assertEquals(emptySet<String>(), GameCategories.membersOf("RPG"))
        // The RPG filter is still on but has no games left, so the list is empty, not the full
        // library.
        assertEquals(emptyList<String>(), state.value.visibleGames)

        // Renamed, the filter shows every game again; then deleted once confirmed.
        compose.onNodeWithContentDescription("Rename category").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        // Replacing the text, rather than typing, drops the old name RPG from the field.
        compose.onNode(hasSetTextAction()).performTextReplacement("Racing")
        tap("OK")
        assertEquals(listOf("Racing"), GameCategories.names())
        // Both seeded games are listed once more.
        assertEquals(2, state.value.visibleGames.size)
        chip("Racing")
        // The chip for Racing is selected first, so the button acts on it. Delete category is then
        // offered in that dialog, and the deletion takes effect at OK.
        compose.onNodeWithContentDescription("Rename category").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        tap("Delete category")
        tap("OK")
        assertEquals(emptyList<String>(), GameCategories.names())
        // With no category left, its chip is gone from the screen.
        assertFalse(compose.shows("Racing"))
    }

    @Test
    fun picksSelectsAndRemovesBackgrounds() {
        val app = RuntimeEnvironment.getApplication()
        // This is the file the picker will hand back, kept in the app's cache.
        val picture = File(app.cacheDir, "beach.png").apply { writeBytes(png(8, 6)) }
        compose.onNodeWithContentDescription("Library background").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        // Before any pick, Default is the selected background.
        node("Default").assertIsSelected()

        // + tells of themes, then asks the system picker for the file.
        tap("+")
        // OK dismisses the note about themes, after which the picker is started.
        tap("OK")
        val activity = shadowOf(compose.activity)
        // Robolectric records the started activity instead of showing it. receiveResult then
        // delivers the file's uri as if the user had picked it.
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The background is listed under its file name once the pick has been handled, which this
        // waits for.
        compose.waitUntil(WAIT_MS) { compose.shows("beach.png") }
        node("beach.png").assertIsSelected()
        // The pick is saved, not only shown.
        assertEquals("beach.png", LibraryBackground.loadSaved(app)?.name)

        tap("Default")
        // Default sets no current background, while beach.png stays in the list for picking again.
        assertNull(LibraryBackground.current.value)
        tap("beach.png")
        assertEquals("beach.png", LibraryBackground.current.value?.name)

        // Removing the shown background brings the default back.
        longPress("beach.png")
        tap("Remove background")
        assertFalse(compose.shows("beach.png"))
        assertNull(LibraryBackground.current.value)
        // Removing the background also clears the saved choice, so the next start shows the
        // default.
        assertNull(LibraryBackground.loadSaved(app))
        node("Default").assertIsSelected()
    }
}

/** The rules the categories and backgrounds rest on (native graphics: pictures really decode). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CategoriesAndBackgroundsRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = resetAppState()

    @Test
    fun renameOntoAnExistingCategoryMerges() {
        // No activity runs in this class, so the preferences are set by hand before any category
        // or background call.
        MainActivityRuntime.prefs = app.getSharedPreferences("t", 0)
        GameCategories.setMembership("BLUS00001", "RPG", true)
        GameCategories.setMembership("BLES00002", "Racing", true)
        // The new name is compared after trimming, so it equals Racing. RPG's member moves into
        // Racing, and RPG no longer exists.
        GameCategories.rename("RPG", " Racing ")
        assertEquals(listOf("Racing"), GameCategories.names())
        assertEquals(setOf("BLUS00001", "BLES00002"), GameCategories.membersOf("Racing"))
    }

    @Test
    fun keepsPicturesAndThemeBackgroundsAndNamesWhatItCannotRead() {
        MainActivityRuntime.prefs = app.getSharedPreferences("t", 0)
        // Writes the bytes under the given name and applies them as if picked. It returns the
        // latest toast, or null if there was none, and clears toasts so that each call sees only
        // its own.
        fun pick(name: String, bytes: ByteArray): String? {
            val file = File(app.cacheDir, name).apply { writeBytes(bytes) }
            runBlocking { applyPickedBackground(app, Uri.fromFile(file)) }
            return ShadowToast.getTextOfLatestToast()?.toString().also { ShadowToast.reset() }
        }

        // The name looks like a picture but the bytes do not decode.
        assertEquals("Couldn't read that picture.", pick("broken.png", "not a picture".toByteArray()))
        // A real PNG named .txt is still turned away. Neither failure adds a background, as the
        // empty list shows.
        assertEquals("That file is not a picture or a PS3 theme.", pick("notes.txt", png(4, 4)))
        assertEquals(emptyList<Any>(), LibraryBackground.list(app))

        // A theme's background is its largest picture; the icon beside it is left.
        val background = png(64, 36)
        // The file starts with the text P3TF, then padding, a 4 × 4 PNG, more padding, the 64 × 36
        // PNG and a tail of zeros.
        val theme = "P3TF".toByteArray() + ByteArray(40) + png(4, 4) + ByteArray(9) + background + ByteArray(7)
        // A null result means no toast, that is, success.
        assertNull(pick("ocean.p3t", theme))
        val kept = LibraryBackground.current.value!!
        // The background is named after the theme file without its extension.
        assertEquals("ocean", kept.name)
        // The kept picture is exactly the bytes of the larger PNG, not the 4 × 4 one.
        assertArrayEquals(background, kept.picture.readBytes())
        assertEquals(listOf(kept), LibraryBackground.list(app))

        // A P3TF header followed only by zeros holds no picture, so nothing is kept.
        assertEquals("Couldn't find a background picture in that theme.", pick("empty.p3t", "P3TF".toByteArray() + ByteArray(64)))
    }
}
