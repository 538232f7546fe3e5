/*
 * Tests texture packs against a local file server. TexturesTest goes through the texture manager
 * screen in the running activity, while TexturesRulesTest calls TexturePackInstaller and
 * installedPacks directly. Both use one in-memory zip of two texture files and its SHA-256, which
 * the catalogue that textureHost serves lists for two packs. An installed pack lands under
 * TexturePackInstaller.dir in a folder named for the serial, with the zip's textures folder
 * inside. The tests also check that the cache's textures folder is left empty once an install
 * ends, whether it succeeded or not.
 */
package com.selritix

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import com.selritix.data.library.GameLibraryRepository
import com.selritix.navigation.AppRoute
import com.selritix.navigation.UiNavigator
import com.selritix.runtime.MainActivityRuntime
import com.selritix.stubs.LocalFileServer
import com.selritix.ui.textures.installedPacks
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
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

/**
 * Two entries of 4 and 2 bytes, so an installed pack counts 2 files and 6 bytes, shown as 0.0 MB.
 */
private val packZip: ByteArray = ByteArrayOutputStream().also { out ->
    ZipOutputStream(out).use { zip ->
        for ((name, text) in listOf("textures/a.dds" to "aaaa", "textures/b.dds" to "bb")) {
            zip.putNextEntry(ZipEntry(name))
            zip.write(text.toByteArray())
        }
    }
}.toByteArray()

/**
 * Lower-case hex, two characters per byte; both catalogue entries list it as their checksum.
 */
private val packSha = MessageDigest.getInstance("SHA-256").digest(packZip).joinToString("") { "%02x".format(it) }

/** The remote host: a catalogue with a pack for BLUS30001 and one for another game, both the same zip. */
private fun textureHost(): LocalFileServer {
    val root = File(RuntimeEnvironment.getApplication().cacheDir, "host")
    File(root, "textures/packs").mkdirs()
    // Written at the very path both catalogue entries name in their file field.
    File(root, "textures/packs/hd.zip").writeBytes(packZip)
    // The other game's pack is listed first, yet the screen shows the BLUS30001 pack alone until
    // asked. Only the hd entry has a source link.
    File(root, "textures/catalog.json").writeText(
        """{"contribute": "https://example.org/contribute", "packs": [
            {"id": "other", "name": "Other Pack", "serials": ["BLES99999"], "file": "textures/packs/hd.zip", "size": 1, "sha256": "$packSha"},
            {"id": "hd", "name": "HD Pack", "serials": ["BLUS30001"], "file": "textures/packs/hd.zip", "size": 1, "sha256": "$packSha",
             "source": "https://example.org/hd"}]}"""
    )
    return LocalFileServer(root)
}

/** Texture packs, through the running activity. */
@RunWith(RobolectricTestRunner::class)
class TexturesTest {
    private val compose = createAndroidComposeRule<MainActivityRuntime>()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started when the test instance is built, before the rules run; reset closes it.
     */
    private val server = textureHost()

    @get:Rule
    val rules: RuleChain = setupDone(compose) {
        // Runs inside setupDone's before step, so the game folder and its stored path exist when
        // the activity starts.
        val games = File(app.cacheDir, "games").apply {
            resolve("Hd/PS3_GAME").mkdirs()
            resolve("Hd/PS3_GAME/PARAM.SFO").writeBytes(sfo("TITLE" to "Hd Quest", "TITLE_ID" to "BLUS30001"))
        }
        // The folder is stored as a plain file path, not a content uri.
        app.getSharedPreferences(MainActivityRuntime.PREFERENCES, 0).edit()
            .putStringSet(GameLibraryRepository.FOLDERS, setOf(games.path)).commit()
    }

    @After
    fun reset() {
        server.close()
        resetAppState()
    }

    /**
     * Can press the index-th of several matching nodes, waiting until that many exist. The shared
     * tap expects a single match, which fails where a text such as Delete appears twice.
     */
    private fun tap(text: String, index: Int = 0) {
        compose.waitUntil(WAIT_MS) { compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().size > index }
        compose.onAllNodes(hasText(text) and hasClickAction())[index].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    @Test
    fun installsAPackFromTheCatalogueAndDeletesIt() {
        // Points the app's remote fetches at the local server before the screen loads the
        // catalogue.
        RemoteHost.setBaseUrl(server.baseUrl)
        UiNavigator.navigate(AppRoute.TextureManager)
        compose.waitUntil(WAIT_MS) { compose.shows("HD Pack") }
        // The target game's pack comes first; the other game's shows on request.
        assertFalse(compose.shows("Other Pack"))
        tap("Show packs for other games")
        assertTrue(compose.shows("Other Pack"))
        // Source hands the pack's link to another activity; the recorded intent's data carries it.
        tap("Source")
        assertEquals("https://example.org/hd", shadowOf(app).nextStartedActivity.dataString)

        tap("Install")
        // Both must show together: the message, and the installed row with 2 files and 6 bytes,
        // which rounds to 0.0 MB.
        compose.waitUntil(WAIT_MS) { compose.shows("Texture pack installed") && compose.shows("BLUS30001 · 2 files · 0.0 MB") }
        // The zip's textures/ prefix is kept below the serial's folder.
        assertEquals(setOf("a.dds", "b.dds"), File(TexturePackInstaller.dir(app), "BLUS30001/textures").list()!!.toSet())

        // Deleting asks first; a game that is loaded is offered a restart.
        MainActivityRuntime.currentGame.value = GameInfo(Uri.EMPTY, "Hd Quest", "BLUS30001")
        // The icon opens a confirmation whose button is also labelled Delete.
        compose.onNodeWithContentDescription("Delete").performSemanticsAction(SemanticsActions.OnClick)
        tap("Delete")
        compose.waitUntil(WAIT_MS) { compose.shows("No texture packs installed") }
        // OK closes the restart offer without restarting.
        tap("OK")
        assertFalse(compose.shows("Restart now"))
        assertFalse(File(TexturePackInstaller.dir(app), "BLUS30001").exists())
    }
}

/** The rules texture packs rest on: the install's steps, cancel, the checksum, the size cache. */
@RunWith(RobolectricTestRunner::class)
class TexturesRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = resetAppState()

    /**
     * An entry for the served zip; passing any other sha256 makes verification fail.
     */
    private fun pack(sha256: String = packSha) =
        TextureCatalog.Pack("hd", "HD Pack", listOf("BLUS30001"), "textures/packs/hd.zip", 1, sha256, null)

    /**
     * Whatever stays in the cache's textures folder; orEmpty covers the folder not existing.
     */
    private fun leftovers() = File(app.cacheDir, "textures").list().orEmpty().toList()

    @Test
    fun installStepsInOrderAndCancelOrABadChecksumLeaveNothing() {
        // No activity runs in this class, so the prefs field is set by hand to a separate file
        // named t.
        MainActivityRuntime.prefs = app.getSharedPreferences("t", 0)
        textureHost().use { server ->
            RemoteHost.setBaseUrl(server.baseUrl)
            val steps = mutableListOf<String>()
            // The progress callback records each step's class name. The cancel check answers
            // false, so the install runs to the end.
            assertTrue(TexturePackInstaller.install(app, pack(), "BLUS30001", { steps += it.javaClass.simpleName }, { false }).ok)
            // distinct collapses repeated reports of one step and keeps them in first-seen order.
            assertEquals(listOf("Downloading", "Verifying", "Extracting", "Installing"), steps.distinct())

            // With the cancel check true, the result is not ok and carries no error, so a cancel
            // is not reported as a failure.
            val cancelled = TexturePackInstaller.install(app, pack(), "BLES00002", {}, { true })
            assertFalse(cancelled.ok)
            assertNull(cancelled.error)

            // A checksum of 00 can't match the digest, so verification fails with this message.
            val damaged = TexturePackInstaller.install(app, pack("00"), "BLES00003", {}, { false })
            assertEquals("The download is damaged (checksum mismatch).", damaged.error)
            // Neither the cancelled nor the damaged install leaves a pack folder or anything in
            // the cache.
            assertEquals(listOf("BLUS30001"), TexturePackInstaller.dir(app).list()!!.toList())
            assertEquals(emptyList<String>(), leftovers())
        }
    }

    @Test
    fun packSizesAreCachedUntilThePackFolderChanges() {
        MainActivityRuntime.prefs = app.getSharedPreferences("t", 0)
        // One 4-byte file and a fixed folder time, so the first read is 1 file and 4 bytes.
        val pack = File(TexturePackInstaller.dir(app), "BLUS30001")
        File(pack, "textures").mkdirs()
        File(pack, "textures/a.dds").writeText("aaaa")
        pack.setLastModified(1_000_000)
        // single fails if the list holds anything other than one pack.
        fun size() = installedPacks(app, emptyList()).single().let { it.fileCount to it.size }
        assertEquals(1 to 4L, size())
        // A file added deeper down leaves the pack folder's time, so the cached size stands.
        File(pack, "textures/b.dds").writeText("bb")
        assertEquals(1 to 4L, size())
        // A new folder time makes the next read recount: 2 files, 4 + 2 = 6 bytes.
        pack.setLastModified(2_000_000)
        assertEquals(2 to 6L, size())
    }
}
