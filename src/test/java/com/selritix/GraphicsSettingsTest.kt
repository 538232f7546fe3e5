/*
 * Tests overlay art, custom Vulkan drivers, shader packs, per-game overrides, core settings and
 * the config database through the settings screens, then checks what the stores hold or what the
 * core receives at the next launch. Remote content is served from a cache folder by a local file
 * server whose URL becomes the remote host's base URL, and tests that use it close the server
 * themselves. Renderer choices reach NativeApp.renderer only when applyRendererPrefs runs, and
 * per-game settings reach NativeApp.settings when the game is launched. A second class calls the
 * catalogue, download and import functions directly to check failures and cancellation.
 */
package com.selritix

import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.selritix.config.ConfigDatabase
import com.selritix.config.ConfigStore
import com.selritix.config.SettingsScope
import com.selritix.data.library.GameLibraryRepository
import com.selritix.navigation.AppRoute
import com.selritix.navigation.SettingsCategory
import com.selritix.runtime.MainActivityRuntime
import com.selritix.stubs.LocalFileServer
import com.selritix.ui.settings.loadOverlayCatalog
import com.torbevo.NativeApp
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

/** A zip at [file] holding [entries] (name to text). */
private fun zip(file: File, vararg entries: Pair<String, String>): File = file.apply {
    // Creates the folders above the zip first so that nested paths under the remote root can be
    // written.
    parentFile?.mkdirs()
    ZipOutputStream(outputStream()).use { out ->
        entries.forEach { (name, text) -> out.putNextEntry(ZipEntry(name)); out.write(text.toByteArray()) }
    }
}

/** The remote host's files, served from the cache folder for the test. */
private fun remote(): Pair<File, LocalFileServer> {
    // The folder is wiped on every call, so files from an earlier test are never served.
    val root = File(RuntimeEnvironment.getApplication().cacheDir, "remote").apply { deleteRecursively(); mkdirs() }
    // Points the remote host at this server; the caller owns the server and must close it.
    return root to LocalFileServer(root).also { RemoteHost.setBaseUrl(it.baseUrl) }
}

/** Graphics (overlay art, drivers, shader packs) and core settings, through the app. */
@RunWith(RobolectricTestRunner::class)
class GraphicsSettingsTest {
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules = setupDone(compose)

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = resetAppState()


    @Test
    fun overlayArtFromTheCatalogueDownloads() {
        val (root, server) = remote()
        File(root, "overlays/catalog.json").apply { parentFile!!.mkdirs() }
            .writeText("""[{"name": "Frames", "file": "overlays/frames.zip"}]""")
        // Only the PNG is expected to be installed; the text file in the same pack is not.
        zip(File(root, "overlays/frames.zip"), "BLUS30001.png" to "png", "readme.txt" to "not art")
        compose.open(AppRoute.Settings(SettingsCategory.Graphics))
        // Without an Adreno GPU the driver manager is only its note.
        assertTrue(compose.shows("Custom Vulkan drivers need an Adreno GPU", substring = true))
        compose.waitUntil(WAIT_MS) { compose.shows("Frames") }
        compose.tap("Frames")
        compose.waitUntil(WAIT_MS) { compose.shows("Downloaded Frames") }
        assertTrue(compose.shows("BLUS30001"))
        assertEquals(listOf("BLUS30001.png"), OverlayRepo.installed(app).map { it.name })
        server.close()
    }

    @Test
    fun aDriverFileImportsAndIsTheOneTheCoreLoads() {
        // Reporting qcom hardware makes the driver manager show its controls.
        ShadowBuild.setHardware("qcom")
        val file = zip(File(app.cacheDir, "turnip.zip"), "meta.json" to """{"name": "Turnip 24"}""", "lib/libvulkan_freedreno.so" to "elf")
        compose.open(AppRoute.Settings(SettingsCategory.Graphics))
        compose.tap("Import driver")
        compose.pick(file)
        compose.waitUntil(WAIT_MS) { compose.shows("Installed Turnip 24") }
        assertEquals("turnip", CustomDriver.selected.value)
        compose.tap("TU_DEBUG=sysmem")
        MainActivityRuntime.applyRendererPrefs()
        // Index 1 of the renderer list holds the driver library's path and index 2 the TU_DEBUG
        // option.
        assertTrue(NativeApp.renderer[1]!!.endsWith("turnip/lib/libvulkan_freedreno.so"))
        assertEquals("sysmem", NativeApp.renderer[2])
        compose.tap("System driver")
        MainActivityRuntime.applyRendererPrefs()
        // The system driver clears every slot but the API name, including the debug option.
        assertEquals(listOf("Vulkan", null, null, null), NativeApp.renderer)
    }

    @Test
    fun aShaderZipImportsBecomesTheChainAndDeletes() {
        val file = zip(File(app.cacheDir, "crt.zip"), "crt/royale.slangp" to "shaders = 1", "crt/royale.slang" to "void main() {}")
        compose.open(AppRoute.Settings(SettingsCategory.Graphics))
        compose.tap("Import ZIP")
        compose.pick(file)
        compose.waitUntil(WAIT_MS) { compose.shows("Installed crt") }
        compose.tap("crt / royale")
        MainActivityRuntime.applyRendererPrefs()
        // The pack is installed in a folder named after the zip, and the preset keeps its crt
        // folder inside it, so crt appears twice in the path.
        assertTrue(NativeApp.renderer[3]!!.endsWith("shaders/crt/crt/royale.slangp"))
        compose.onNodeWithContentDescription("Delete").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        // The first Delete is the row's icon; this one is the confirmation, which does not scroll.
        compose.tap("Delete", scroll = false)
        compose.waitUntil(WAIT_MS) { !compose.shows("crt / royale") }
        assertNull(ShaderRepo.chain.value)
        assertTrue(ShaderRepo.listInstalled(app).isEmpty())
    }

    @Test
    fun aGameOverrideIsWhatItsNextLaunchAppliesUntilCleared() {
        val folder = File(app.cacheDir, "games/Own/PS3_GAME").apply { mkdirs() }
        File(folder, "PARAM.SFO").writeBytes(sfo("TITLE" to "Own Settings", "TITLE_ID" to "BLUS30005"))
        val game = GameInfo(Uri.fromFile(folder.parentFile), "Own Settings", "BLUS30005")
        // A global value the game never sets, used at the end to show that it still comes through.
        ConfigStore.set(SettingsScope.Global, "adpf", false)
        compose.open(AppRoute.Settings(SettingsCategory.Performance, game))
        compose.tap("Accurate SPU reservations")
        // Toggling on a game's page stores only that one key as an override for the serial.
        assertEquals(mapOf("ps3.accurateSpuRsv" to false), ConfigStore.loadOverrides("BLUS30005"))
        MainActivityRuntime.launchGame(game)
        compose.waitUntil(WAIT_MS) { NativeApp.getGameSerial() == "BLUS30005" }
        // The core receives the key without the ps3. prefix.
        assertEquals(false, NativeApp.settings["accurateSpuRsv"])
        MainActivityRuntime.stop()
        // Waits for the run loop to end so the settings page is reopened with no game running.
        compose.waitUntil(WAIT_MS) { !MainActivityRuntime.vmRunLoopActive }

        compose.open(AppRoute.Settings(SettingsCategory.Performance, game))
        compose.tap("Clear")
        assertTrue(ConfigStore.loadOverrides("BLUS30005").isEmpty())
        // After Clear the game resolves to true, the value used when no override is stored.
        assertEquals(true, ConfigStore.resolve(SettingsScope.Game("BLUS30005"))["ps3.accurateSpuRsv"])
        // The global value shows through where the game sets nothing.
        assertEquals(false, ConfigStore.resolveForGame("BLUS30005").adpf)
    }

    @Test
    fun coreSettingsSearchAndReset() {
        compose.open(AppRoute.CoreSettings)
        // Typing orient narrows the list, so the ADPF row is hidden until the search is cleared.
        compose.onNode(hasSetTextAction()).performTextInput("orient")
        assertFalse(compose.shows("Performance hints (ADPF)"))
        compose.tap("Orientation")
        compose.tap("Portrait", scroll = false)
        // Choosing Portrait stores 7 under orientation and nothing else in the global scope.
        assertEquals(mapOf("orientation" to 7), ConfigStore.valuesOf(SettingsScope.Global))
        compose.tap("Back", scroll = false)
        // Back clears the search, so the full list shows again.
        assertTrue(compose.shows("Performance hints (ADPF)"))
        compose.tap("Reset", scroll = false)
        assertTrue(ConfigStore.valuesOf(SettingsScope.Global).isEmpty())
    }

    @Test
    fun aSettingOfEachKindIsFoundOnItsPageAndReachesTheNextBoot() {
        val folder = File(app.cacheDir, "games/Kinds/PS3_GAME").apply { mkdirs() }
        File(folder, "PARAM.SFO").writeBytes(sfo("TITLE" to "Kinds", "TITLE_ID" to "BLUS30007"))
        val game = GameInfo(Uri.fromFile(folder.parentFile), "Kinds", "BLUS30007")
        // Searches from the settings root, confirms with ✓, then opens the matching result, which
        // moves to the page that holds it.
        val search = { query: String, label: String ->
            compose.searchFor(query)
            compose.tap("✓", scroll = false)
            compose.tap(label, scroll = false)
        }
        val slide = { label: String, to: Float ->
            compose.onNodeWithContentDescription(label).performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(to) }
        }
        compose.open(AppRoute.Settings())
        search("dfma", "Accurate DFMA")
        // Accurate DFMA lives on the Advanced page, so that tab is now the selected one.
        compose.onNode(hasText("Advanced") and isSelected()).assertExists()
        compose.tap("Accurate DFMA")
        search("chann", "Audio channels")
        slide("Audio channels", 8f)
        search("scaling", "Scaling filter")
        compose.tap("Scaling filter")
        compose.tap("Nearest", scroll = false)
        compose.open(AppRoute.Settings(SettingsCategory.Audio, game))
        // The game sets 6 channels over the global 8, so the boot below must see 6.
        slide("Audio channels", 6f)
        compose.open(AppRoute.Settings(SettingsCategory.Controls, game))
        compose.tap("Controller type")
        compose.tap("Guitar", scroll = false)
        compose.open(AppRoute.Underclocking)
        // The underclocking page starts at a scale of 100.
        assertTrue(compose.shows("Clock scale: 100"))
        MainActivityRuntime.launchGame(game)
        compose.waitUntil(WAIT_MS) { NativeApp.getGameSerial() == "BLUS30007" }
        assertEquals(false, NativeApp.settings["adv.accurateDfma"])
        assertEquals(6, NativeApp.settings["audio.channels"])
        assertEquals("nearest", NativeApp.settings["renderer.outputScaling"])
        // Guitar as controller type reaches the core as pad device class 1.
        assertEquals(1, NativeApp.padDeviceClass)
        // The game's 6 did not overwrite the global value, which is still 8.
        assertEquals(8, ConfigStore.resolveForGame(null).values["ps3.audio.channels"])
    }

    @Test
    fun theConfigDatabaseAppliesWhereAGameSetsNothingAndRemovesOnlyThat() {
        val (root, server) = remote()
        File(root, "configdb/database.json").apply { parentFile!!.mkdirs() }
            .writeText("""{"BLES30006": {"adpf": false, "ps3.accurateSpuRsv": false}}""")
        File(app.cacheDir, "db-games/Db/PS3_GAME").apply { mkdirs() }.resolve("PARAM.SFO")
            .writeBytes(sfo("TITLE" to "Db Game", "TITLE_ID" to "BLES30006"))
        MainActivityRuntime.prefs.edit().putStringSet("library.folders", setOf(File(app.cacheDir, "db-games").path)).commit()
        // Clears the library cache so that the newly registered folder is scanned.
        GameLibraryRepository(app).invalidateCache()
        val scope = SettingsScope.Game("BLES30006")
        ConfigStore.set(scope, "adpf", true)
        compose.open(AppRoute.Settings())
        compose.tap("Apply config database settings")
        // Waits for the toast, going idle on each check so the background job can post it.
        compose.waitUntil(WAIT_MS) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Config database settings applied to 1 games", ShadowToast.getTextOfLatestToast())
        // The game's own adpf stays true and only the missing key is added, counted as one game.
        assertEquals(mapOf("adpf" to true, "ps3.accurateSpuRsv" to false), ConfigStore.valuesOf(scope))
        // The first clickable match opens the confirmation and the second, inside it, confirms.
        compose.onAllNodes(hasText("Remove config database settings") and hasClickAction())[0].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        compose.onAllNodes(hasText("Remove config database settings") and hasClickAction())[1].performSemanticsAction(SemanticsActions.OnClick)
        // Only the key that the database added is removed; the game's own setting stays.
        assertEquals(mapOf("adpf" to true), ConfigStore.valuesOf(scope))
        server.close()
    }
}

/** The rules under the graphics jobs: failed catalogues and packs, cancelled downloads. */
@RunWith(RobolectricTestRunner::class)
class GraphicsRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = resetAppState()

    @Test
    fun anEmptyOrUnreadableCatalogueReportsFailure() = runBlocking {
        // No activity runs in this class, so the preferences are set directly.
        MainActivityRuntime.prefs = app.getSharedPreferences(MainActivityRuntime.PREFERENCES, 0)
        val (root, server) = remote()
        File(root, "overlays").mkdirs()
        // An empty list and text that is not JSON both give the same failure status, and busy is
        // cleared either way.
        for (catalogue in listOf("[]", "not json")) {
            File(root, "overlays/catalog.json").writeText(catalogue)
            val status = mutableStateOf("")
            val busy = mutableStateOf(true)
            loadOverlayCatalog(mutableStateOf(emptyList()), busy, status)
            assertEquals("Couldn't load the overlay art catalogue", status.value)
            assertFalse(busy.value)
        }
        // With no database file on the server, refresh reports zero and no remote driver list is
        // found.
        assertEquals(0, ConfigDatabase.refresh())
        assertNull(CustomDriver.fetchRemote())
        server.close()
    }

    @Test
    fun cancelStopsADownloadAndLeavesNothing() = runBlocking {
        MainActivityRuntime.prefs = app.getSharedPreferences(MainActivityRuntime.PREFERENCES, 0)
        val (root, server) = remote()
        zip(File(root, "shaders/big.zip"), "big/a.slangp" to "shaders = 0")
        var cancelled = false
        assertThrows(IOException::class.java) {
            runBlocking {
                // The progress callback sets cancelled, and the cancel check then returns true, so
                // the download stops with an IOException.
                ShaderRepo.download(app, ShaderRepo.ShaderSource("big", "shaders/big.zip"), { _, _ -> cancelled = true }, { _, _ -> }, { cancelled })
            }
        }
        assertTrue(ShaderRepo.listInstalled(app).isEmpty())
        // Neither an installed pack nor the temporary download file is left behind.
        assertFalse(File(app.cacheDir, "shader-pack.zip").exists())
        server.close()
    }

    @Test
    fun packsWithoutTheirContentAreRefused() {
        MainActivityRuntime.prefs = app.getSharedPreferences(MainActivityRuntime.PREFERENCES, 0)
        val notShaders = zip(File(app.cacheDir, "notes.zip"), "readme.txt" to "no presets")
        // A zip with no presets is refused with an IOException and nothing is installed.
        assertThrows(IOException::class.java) { ShaderRepo.importFromZip(app, Uri.fromFile(notShaders)) }
        assertTrue(ShaderRepo.listInstalled(app).isEmpty())
        // The same zip holds no driver, so the driver install returns null and installs nothing.
        assertNull(CustomDriver.installFromUri(app, Uri.fromFile(notShaders)))
        assertTrue(CustomDriver.installed(app).isEmpty())
    }
}
