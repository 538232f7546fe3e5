/*
 * Covers installing packages and licences, title updates and add-ons through the PackageInstaller
 * screen, plus the ordering, naming and version rules behind them. pkg and npd build the binary
 * inputs in memory. PackagesTest writes them to the cache and hands them to the screen by
 * answering the file picker's result with file URIs, or lays out installed titles under
 * coreDir/dev_hdd0/game directly. PackageRulesTest calls the ui.packages functions directly, with
 * no activity.
 */
package com.selritix

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.selritix.data.library.GameLibraryRepository
import com.selritix.data.library.Licences
import com.selritix.navigation.AppRoute
import com.selritix.navigation.UiNavigator
import com.selritix.runtime.MainActivityRuntime
import com.selritix.stubs.LocalFileServer
import com.selritix.ui.packages.NaturalOrder
import com.selritix.ui.packages.Stage
import com.selritix.ui.packages.UpdateRow
import com.selritix.ui.packages.compareVersions
import com.selritix.ui.packages.isLicenceName
import com.selritix.ui.packages.readInstalled
import com.selritix.ui.packages.stageFor
import com.selritix.ui.packages.stagedName
import com.selritix.updates.Ps3UpdateService.Ps3Update
import java.io.File
import java.nio.ByteBuffer
import kotlin.random.Random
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
import org.robolectric.Shadows.shadowOf

/** A package in the core stand-in's plain layout (stubs/net/rpcsx/CorePackages.kt) holding [files]. */
private fun pkg(contentId: String, files: Map<String, ByteArray>): ByteArray {
    // Layout after the header: one 32-byte entry per file, then all names, then all data, with
    // offsets counted from the start of this area.
    val names = files.keys.map { it.toByteArray() }
    // With PARAM.SFO (9-byte name) and USRDIR/EBOOT.BIN (16-byte name), names start at 64 and data
    // at 64 + 25 = 89.
    var nameAt = 32 * files.size
    var dataAt = nameAt + names.sumOf { it.size }
    // The buffer is sized to hold the entries, names and data exactly.
    val area = ByteBuffer.allocate(dataAt + files.values.sumOf { it.size })
    // Each entry holds the name offset and size as ints, the data offset and size as longs, then
    // the int 3.
    files.values.forEachIndexed { i, bytes ->
        area.putInt(32 * i, nameAt).putInt(32 * i + 4, names[i].size).putLong(32 * i + 8, dataAt.toLong())
            .putLong(32 * i + 16, bytes.size.toLong()).putInt(32 * i + 24, 3)
        // Absolute puts place each name and each data block at the running offsets, which then
        // advance by their sizes.
        area.put(nameAt, names[i]).put(dataAt, bytes)
        nameAt += names[i].size
        dataAt += bytes.size
    }
    // The 0xC0-byte header holds a fixed int at 0, the file count at 0x14, the area's offset at
    // 0x20 (0xC0, straight after the header) and the content id at 0x30.
    val header = ByteBuffer.allocate(0xC0).putInt(0, 0x7F504B47).putInt(0x14, files.size).putLong(0x20, 0xC0)
        .put(0x30, contentId.toByteArray())
    // Header and area are joined, so the area starts exactly at offset 0xC0.
    return header.array() + area.array()
}

/** An NPD header (EDAT, or the one in an EBOOT.BIN) naming [contentId]. */
private fun npd(contentId: String) = ByteArray(0x80).also {
    "NPD\u0000".toByteArray().copyInto(it)
    // The id starts at offset 0x10, after the 4-byte tag; the rest of the 0x80 bytes stay zero.
    contentId.toByteArray().copyInto(it, 0x10)
}

/** Through the running activity: packages and licences, installed titles, updates, DLC. */
@RunWith(RobolectricTestRunner::class)
class PackagesTest {
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = setupDone(compose)

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = resetAppState()

    /**
     * Checks for a substring once, without waiting.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Files are written under cacheDir/picked before being picked.
     */
    private fun file(name: String, bytes: ByteArray) =
        File(app.cacheDir, "picked/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    /** Picks [files] in the system picker that "Choose files" opens. */
    private fun pick(vararg files: File) {
        // The click action itself: a touch can land while the screen still slides in.
        compose.onNode(hasText("Choose files") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        // The first URI starts the clip and any others are added to it.
        val clip = ClipData.newRawUri(null, Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        // The screen's pending picker request is answered with RESULT_OK and the clip.
        compose.runOnUiThread {
            val activity = shadowOf(compose.activity)
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        }
    }

    /**
     * Only PARAM.SFO is written, carrying the given version as APP_VER.
     */
    private fun installed(id: String, title: String, version: String) = File(MainActivityRuntime.coreDir, "dev_hdd0/game/$id")
        .apply { mkdirs() }.resolve("PARAM.SFO").writeBytes(sfo("APP_VER" to version, "TITLE" to title, "TITLE_ID" to id))

    @Test
    fun installsAPackageWithItsLicenceThenRemovesBoth() {
        // The licence file is named after the package's content id.
        val contentId = "UP0001-NPUB00002_00-GAMMADRIVE000001"
        val rap = file("$contentId.rap", ByteArray(16))
        val game = pkg(contentId, mapOf("PARAM.SFO" to sfo("TITLE" to "Gamma Drive", "TITLE_ID" to "NPUB00002"), "USRDIR/EBOOT.BIN" to ByteArray(8)))
        UiNavigator.navigate(AppRoute.PackageInstaller)

        // An encrypted package fails with the core's reason, and the licence picked with it stays out.
        pick(file("encrypted.pkg", game.copyOf().also { Random(1).nextBytes(it, 0xC0, it.size) }), rap)
        // Random(1) scrambles every byte past the 0xC0-byte header the same way on each run,
        // leaving the header intact.
        compose.waitUntil(WAIT_MS) { shown("encrypted") }
        // The licence directory isn't even created.
        assertFalse(Licences.dir.exists())

        pick(file("game.pkg", game), rap)
        // Title and serial show once installed, the licence is listed, and the library has the
        // game.
        compose.waitUntil(WAIT_MS) { shown("Gamma Drive · NPUB00002") }
        assertTrue(shown(rap.name))
        assertTrue(GameLibraryRepository(app).games().any { it.title == "Gamma Drive" })

        compose.tap("Remove licence", scroll = false)
        compose.tap("Remove", scroll = false)
        compose.waitUntil(WAIT_MS) { shown("Licence removed") }
        // The directory may be empty or missing after the removal.
        assertTrue(Licences.dir.list().isNullOrEmpty())

        // Uninstalling can take the title's cache with it.
        val cache = File(MainActivityRuntime.coreDir, "cache/NPUB00002").apply { mkdirs() }
        // The cache lives under coreDir/cache/<serial>.
        cache.resolve("shaders.bin").writeBytes(ByteArray(2048))
        // The clickable node beside the title's text opens that title's row.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Gamma Drive", substring = true))).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(hasText("Also remove its cache", substring = true) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.tap("Uninstall", scroll = false)
        compose.waitUntil(WAIT_MS) { shown("Game uninstalled") }
        assertFalse(cache.exists())
        // No installed title is left.
        assertTrue(readInstalled().isEmpty())
        assertTrue(GameLibraryRepository(app).games().none { it.title == "Gamma Drive" })
    }

    @Test
    fun anUpdateListedByTheServerDownloadsAndInstalls() {
        installed("NPUB00003", "Delta Force", "01.00")
        val root = File(app.cacheDir, "server")
        // The server root uses the path tpl/np/<id>/<id>-ver.xml, listing version 01.01 with a
        // package whose file name matches the one written below under pkg.
        root.resolve("tpl/np/NPUB00003").apply { mkdirs() }.resolve("NPUB00003-ver.xml").writeText(
            """<titlepatch titleid="NPUB00003"><tag name="a"><package version="01.01" size="300"
               url="http://updates.example/pkg/NPUB00003-0101.pkg"/></tag></titlepatch>""",
        )
        // The package's PARAM.SFO carries APP_VER 01.01, which becomes the installed version.
        root.resolve("pkg").apply { mkdirs() }.resolve("NPUB00003-0101.pkg").writeBytes(
            pkg("UP0001-NPUB00003_00-DELTAFORCE000001", mapOf("PARAM.SFO" to sfo("APP_VER" to "01.01", "TITLE" to "Delta Force"))),
        )
        UiNavigator.navigate(AppRoute.PackageInstaller)
        compose.tap("Updates", scroll = false)
        // No update server is set yet.
        compose.waitUntil(WAIT_MS) { shown("Check failed") }

        // use closes the server when the block ends.
        LocalFileServer(root).use { server ->
            RemoteHost.setBaseUrl(server.baseUrl)
            compose.tap("Refresh", scroll = false)
            // The listed 01.01 is newer than the installed 01.00.
            compose.waitUntil(WAIT_MS) { shown("Update available") }
            compose.tap("Install updates", scroll = false)
            compose.waitUntil(WAIT_MS) { shown("Up to date") }
        }
        // The installed version comes from the updated PARAM.SFO.
        assertEquals("01.01", readInstalled("NPUB00003"))
        // The download is gone once installed.
        assertTrue(File(app.cacheDir, "updates").list().isNullOrEmpty())
    }

    @Test
    fun theAddOnsShowUnderTheirTitle() {
        installed("NPUB00004", "Echo Isle", "01.00")
        val usrdir = File(MainActivityRuntime.coreDir, "dev_hdd0/game/NPUB00004/USRDIR").apply { mkdirs() }
        // EBOOT.BIN has 0x40 bytes before its NPD header; GAME.EDAT shares that id, and only
        // DLC/MAPS.EDAT names another.
        usrdir.resolve("EBOOT.BIN").writeBytes(ByteArray(0x40) + npd("UP0001-NPUB00004_00-ECHOISLEGAME0001"))
        usrdir.resolve("GAME.EDAT").writeBytes(npd("UP0001-NPUB00004_00-ECHOISLEGAME0001"))
        usrdir.resolve("DLC").apply { mkdirs() }.resolve("MAPS.EDAT").writeBytes(npd("UP0001-NPUB00004_00-ECHOISLEMAPPACK1"))
        UiNavigator.navigate(AppRoute.PackageInstaller)
        compose.tap("DLC", scroll = false)
        // Add-ons are grouped under a "title (serial)" heading.
        compose.waitUntil(WAIT_MS) { shown("Echo Isle (NPUB00004)") }
        assertTrue(shown("ECHOISLEMAPPACK1"))
        // The game's own content is no add-on.
        assertFalse(shown("ECHOISLEGAME0001"))
    }
}

/** The rules that installs and updates rest on. */
class PackageRulesTest {
    @Test
    fun pickedFilesAreOrderedAndTold() {
        // Digit runs compare by value, so 2 comes before 10.
        assertEquals(
            listOf("Game_1.pkg", "game_2.pkg", "game_10.pkg"),
            listOf("game_10.pkg", "game_2.pkg", "Game_1.pkg").sortedWith(NaturalOrder),
        )
        // .rap and .rif count in either case, but a.rap.pkg ends in .pkg and doesn't.
        assertEquals(listOf(true, true, false), listOf("A.RAP", "a.rif", "a.rap.pkg").map(::isLicenceName))
        // Only the part after the last '/' of the picked path is kept.
        assertEquals("UP0001-A.rap", stagedName("primary:Download/UP0001-A.rap"))
    }

    @Test
    fun versionsAndStagesOfAnUpdateRow() {
        // Parts split on dots compare as numbers: [1, 10] beats [1, 9].
        assertTrue(compareVersions("01.10", "1.9") > 0)
        // Leading zeros don't count, so 1.0 equals 01.00.
        assertEquals(0, compareVersions("1.0", "01.00"))
        // When the shared parts are equal, the version with an extra part is the newer one.
        assertTrue(compareVersions("1.2", "1.2.1") < 0)
        // Only the version field matters in these checks.
        fun update(version: String) = Ps3Update("NPUB00005", version, 0, "")
        // No published update gives NonePublished.
        assertEquals(Stage.NonePublished, stageFor("01.00", null))
        // 01.01 and 1.01 compare equal, so the title is up to date.
        assertEquals(Stage.UpToDate, stageFor("01.01", update("1.01")))
        assertEquals(Stage.Available, stageFor("01.00", update("01.01")))
        // Without an installed version, any published update counts as available.
        assertEquals(Stage.Available, stageFor(null, update("01.00")))
        val row = UpdateRow("NPUB00005", "", "01.01", null, Stage.Pending, listOf("01.00", "01.01", "01.02").map(::update))
        // With 01.01 installed, only the newer 01.02 is left pending.
        assertEquals(listOf("01.02"), row.pending.map { it.version })
    }
}
