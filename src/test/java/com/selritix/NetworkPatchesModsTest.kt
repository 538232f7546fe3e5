/*
 * Exercises network settings, patch downloads and imports, mod imports and the per-game info tab
 * through the running activity. Each test builds its inputs as files under a work folder in the
 * cache, such as a disc game in the library or JSON packs served by a LocalFileServer whose base
 * URL is given to RemoteHost. It then opens a settings route, drives it with the private tap and
 * type helpers and checks both the messages shown and the files or Rpcs3Bridge values left behind.
 * reset closes any server, deletes the work folder and resets app state after each test.
 */
package com.selritix

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.edit
import com.selritix.config.ConfigStore
import com.selritix.data.library.GameLibraryRepository
import com.selritix.navigation.AppRoute
import com.selritix.navigation.SettingsCategory
import com.selritix.runtime.MainActivityRuntime
import com.selritix.stubs.LocalFileServer
import com.torbevo.Rpcs3Bridge
import java.io.File
import java.security.MessageDigest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Network, patches, mods, the game info tab, through the app. */
@RunWith(RobolectricTestRunner::class)
class NetworkPatchesModsTest {
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules = setupDone(compose)

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every test file goes under this folder, and reset deletes it after each test.
     */
    private val work = File(app.cacheDir, "issue12")
    /**
     * Stays null unless a test calls serve, so reset closes only a server that was started.
     */
    private var server: LocalFileServer? = null

    @After
    fun reset() {
        server?.close()
        work.deleteRecursively()
        resetAppState()
    }

    /**
     * substring lets a long message match on its opening part only.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(WAIT_MS) { compose.shows(text, substring) }

    private fun tap(text: String, inDialog: Boolean = false) {
        // The dialog filter keeps same-named buttons apart: "Save" in the add-server dialog is a
        // different node from the account "Save" on the page.
        val node = compose.shownNode(hasText(text) and hasClickAction() and (if (inDialog) hasAnyAncestor(isDialog()) else !hasAnyAncestor(isDialog())))
        // Only page buttons are scrolled into view before the click; dialog buttons are clicked as
        // they are.
        if (!inDialog) node.performScrollTo()
        node.performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun type(label: String, text: String) {
        // The field is found by its label together with a set-text action, and its whole content
        // is replaced rather than appended to.
        compose.shownNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)
        compose.waitForIdle()
    }


    /**
     * Creates parent folders first and returns the File, so the result can be handed straight to a
     * picker.
     */
    private fun file(path: String, bytes: ByteArray) = File(work, path).apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    /** A disc game "Alpha Quest" (BLUS00001) in a game folder of the library, with PS3_GAME/USRDIR/data.bin. */
    private fun alphaQuest(): GameInfo {
        // Disc layout under work/games; the data.bin file gives mod imports a real game file to
        // match against.
        file("games/Alpha/PS3_GAME/PARAM.SFO", sfo("TITLE" to "Alpha Quest", "TITLE_ID" to "BLUS00001"))
        file("games/Alpha/PS3_GAME/USRDIR/data.bin", byteArrayOf(1))
        // The library folder set holds only work/games.
        MainActivityRuntime.prefs.edit { putStringSet(GameLibraryRepository.FOLDERS, setOf(File(work, "games").path)) }
        // The cache is invalidated so the new folder is scanned, and single() fails unless exactly
        // one game is found.
        return GameLibraryRepository(app).run { invalidateCache(); games().single() }
    }

    private fun serve(): File {
        val root = File(work, "host")
        // RemoteHost is pointed at the server, so downloads read the files written under the
        // returned root.
        server = LocalFileServer(root).also { RemoteHost.setBaseUrl(it.baseUrl) }
        return root
    }

    /**
     * One patch entry named by name, tied to Alpha Quest's serial BLUS00001 at version 01.00, with
     * a single be32 write; each test passes a different name so the entries can be told apart.
     */
    private fun patchFile(name: String) = """
        Version: 1.2
        PPU-0123abcd:
          "$name":
            Games:
              "Alpha Quest":
                BLUS00001: [ 01.00 ]
            Author: "tester"
            Notes: "made for tests"
            Patch:
              - [ be32, 0x10000, 0x60000000 ]
    """.trimIndent()

    /** A pack on the host at [path]: return code, SHA-256 of the patch file, the patch file. */
    private fun pack(root: File, patch: String, path: String = "patches/ps3/patch.json", code: Int = 0, sha: String? = null) {
        // Lowercase hex of the SHA-256, two digits per byte (a byte 0x0a becomes "0a"); passing
        // sha replaces it to force a mismatch.
        val digest = MessageDigest.getInstance("SHA-256").digest(patch.toByteArray()).joinToString("") { "%02x".format(it) }
        // The pack is a JSON object holding return_code, sha256 and the patch text, written at
        // path under the server root.
        File(root, path).apply { parentFile!!.mkdirs() }
            .writeText(JSONObject().put("return_code", code).put("sha256", sha ?: digest).put("patch", patch).toString())
    }

    @Test
    fun networkKeepsServersAccountIpv6AndFriends() {
        compose.open(AppRoute.Settings(SettingsCategory.Network))
        tap("Add server")
        type("Server name", "Home")
        type("Server address", "np.home.lan")
        tap("Save", inDialog = true)
        waitFor("Server added.")
        // The new server must appear in the bridge's host list as a name and address pair.
        assertTrue(Rpcs3Bridge.rpcnGetHosts().contains("Home" to "np.home.lan"))
        // Tapping the address opens the account form for that server; saving the form makes it the
        // current host.
        tap("np.home.lan")
        type("Username", "alice")
        type("Password", "secret")
        type("Token", "t0k3n")
        tap("Save")
        waitFor("Account saved.")
        assertEquals("np.home.lan", Rpcs3Bridge.rpcnGetHost())
        tap("Test sign-in")
        // The sign-in test uses the credentials saved just before.
        waitFor("Signed in as alice")
        type("Friend's username", "bob")
        tap("Add friend")
        waitFor("Remove friend")
        // The friend list holds exactly the one name added.
        assertEquals(listOf("bob"), Rpcs3Bridge.rpcnGetFriends())
        tap("Remove friend")
        // Removal is confirmed by the Remove friend button disappearing.
        compose.waitUntil(WAIT_MS) { !compose.shows("Remove friend") }
        tap("Use IPv6")
        // The IPv6 switch is read back from the bridge.
        compose.waitUntil(WAIT_MS) { Rpcs3Bridge.rpcnGetIpv6() }
        tap("Reset server list")
        waitFor("Server list reset.")
        // After the reset, the server added earlier is no longer listed.
        compose.waitUntil(WAIT_MS) { !compose.shows("np.home.lan") }
    }

    @Test
    fun aServerErrorTextReplacesTheSuccessMessage() {
        compose.open(AppRoute.Settings(SettingsCategory.Network))
        tap("Add server")
        type("Server name", "Again")
        // Reuses the address of the first listed server, so the add is a duplicate and the error
        // text takes the place of the success message.
        type("Server address", Rpcs3Bridge.rpcnGetHosts().first().second)
        tap("Save", inDialog = true)
        waitFor("That server is in the list already.")
        assertFalse(compose.shows("Server added."))
        // Friends need a sign-in first.
        type("Friend's username", "bob")
        // Adding a friend without a sign-in is refused with its own message.
        tap("Add friend")
        waitFor("Sign in first.")
    }

    @Test
    fun patchesDownloadImportSearchAndTurnOn() {
        val game = alphaQuest()
        val root = serve()
        // Two packs: the main patch pack and, at a second path, the Artemis cheats.
        pack(root, patchFile("Infinite health"))
        pack(root, patchFile("Max money"), path = "patches/ps3/artemis.json")
        compose.open(AppRoute.Settings(SettingsCategory.Patches, game))
        tap("Download patches")
        // The main pack holds a single patch entry, hence the count of 1.
        waitFor("1 patches imported")
        tap("Download Artemis cheats")
        waitFor("Max money")
        tap("Import patch file")
        // A local YAML file picked through the import adds its entry to the same list.
        compose.pick(file("fast.yml", patchFile("Fast intro").toByteArray()))
        waitFor("Fast intro")
        tap("Infinite health")
        // Tapping a patch turns it on in Ps3PatchRepo for BLUS00001; single fails if the name
        // appears more than once.
        compose.waitUntil(WAIT_MS) { Ps3PatchRepo.list("BLUS00001").single { it.name == "Infinite health" }.enabled }
        // The search keeps only entries whose names contain "money".
        type("Search patches", "money")
        assertTrue(compose.shows("Max money"))
        assertFalse(compose.shows("Infinite health") || compose.shows("Fast intro"))
    }

    @Test
    fun eachPatchResultHasItsMessage() {
        compose.open(AppRoute.Settings(SettingsCategory.Patches, alphaQuest()))
        tap("Download patches")
        // No server is set yet, so the first download fails as a connection error.
        waitFor("Download failed. Check your connection.")
        val root = serve()
        // A nonzero return_code puts that code into the message.
        pack(root, patchFile("A"), code = 3)
        tap("Download patches")
        waitFor("Server error (3)")
        // A sha256 of "00" can never equal the real digest.
        pack(root, patchFile("A"), sha = "00")
        tap("Download patches")
        waitFor("The download was damaged (checksum mismatch).")
        // The pack is valid JSON, but its patch text isn't a patch file.
        pack(root, "just some words")
        tap("Download patches")
        waitFor("Couldn't read the patch file.")
        // A patch file that can't be read is started anew, and the cheats merged into it are gone.
        File(MainActivityRuntime.coreDir, "patches/patch.yml").apply { parentFile!!.mkdirs() }.writeText("PPU-1: [unclosed")
        // A patch.yml that can't be parsed now sits under coreDir; a good download rebuilds it and
        // warns that the merged cheats are gone.
        pack(root, patchFile("A"))
        tap("Download patches")
        waitFor("The patch file was rebuilt. Download the Artemis cheats again to add them back.", substring = true)
        tap("Import patch file")
        // Picking a file that doesn't exist makes the import fail.
        compose.pick(File(work, "missing.yml"))
        waitFor("Couldn't import the patch file.")
    }

    @Test
    fun modsImportFromFileOrFolderTurnOffAndRemove() {
        val game = alphaQuest()
        // Imported mods live under coreDir/mods/<serial>; a mod turned off moves to
        // mods.off/<serial>.
        val mods = File(MainActivityRuntime.coreDir, "mods/BLUS00001")
        compose.open(AppRoute.Settings(SettingsCategory.Mods, game))
        tap("Import folder")
        // The picked folder is BetterData, two levels above data.bin; its USRDIR/data.bin lands at
        // PS3_GAME/USRDIR/data.bin, the game's own file of that name.
        compose.pick(file("BetterData/USRDIR/data.bin", byteArrayOf(2)).parentFile!!.parentFile!!)
        waitFor("1 files imported.")
        assertTrue(File(mods, "BetterData/PS3_GAME/USRDIR/data.bin").isFile)
        // One game file has the picked file's name: it goes there.
        tap("Import file")
        // The single-file mod is stored in a folder named after the file.
        compose.pick(file("data.bin", byteArrayOf(3)))
        waitFor("data.bin")
        assertTrue(File(mods, "data.bin/PS3_GAME/USRDIR/data.bin").isFile)
        // None has: the user says where.
        tap("Import file")
        // extra.bin matches no game file, so the app asks for its place in the game folder.
        compose.pick(file("extra.bin", byteArrayOf(4)))
        waitFor("Where does this file go?")
        type("Path inside the game folder", "PS3_GAME/USRDIR/extra.bin")
        tap("OK", inDialog = true)
        compose.waitUntil(WAIT_MS) { File(mods, "extra.bin/PS3_GAME/USRDIR/extra.bin").isFile }
        // The first switch is BetterData's; turning it off moves the folder to mods.off.
        compose.onAllNodes(isToggleable())[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(WAIT_MS) { File(MainActivityRuntime.coreDir, "mods.off/BLUS00001/BetterData").isDirectory }
        compose.open(AppRoute.ModLibrary)
        // Three mods were imported and one is off.
        waitFor("2 of 3 mods on")
        tap("Alpha Quest")
        // The first Remove on the page is confirmed in the dialog; the mod turned off is deleted
        // from mods.off too.
        compose.onAllNodes(hasText("Remove") and hasClickAction())[0].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        tap("Remove", inDialog = true)
        compose.waitUntil(WAIT_MS) { !compose.shows("BetterData") }
        assertFalse(File(MainActivityRuntime.coreDir, "mods.off/BLUS00001/BetterData").exists())
    }

    @Test
    fun aModFolderWithNothingForTheGameSaysSo() {
        compose.open(AppRoute.Settings(SettingsCategory.Mods, alphaQuest()))
        tap("Import folder")
        // The picked folder, Notes, holds only readme.txt, which maps to no game file.
        compose.pick(file("Notes/readme.txt", "hello".toByteArray()).parentFile!!)
        waitFor("Nothing in it fits this game's files.")
    }

    @Test
    fun infoTabShowsDlcMovesSettingsAndNamesTheGame() {
        // An installed title with its own content and one add-on, each an NPD file holding a content id.
        val npd = { id: String -> "NPD\u0000".toByteArray() + ByteArray(12) + id.toByteArray() + ByteArray(0x30 - id.length) }
        // The title is installed under filesDir/core/dev_hdd0/game, named by its serial.
        val dir = File(app.filesDir, "core/dev_hdd0/game/NPUB00001").apply { mkdirs() }
        dir.resolve("PARAM.SFO").writeBytes(sfo("TITLE" to "Beta Saga", "TITLE_ID" to "NPUB00001"))
        File(dir, "USRDIR").mkdirs()
        // npd puts the 4-byte tag, 12 zero bytes, the id at offset 16 and zeros up to 0x30 bytes
        // of id room; a 36-character id gives 4 + 12 + 36 + 12 = 64 bytes. EBOOT.BIN holds the
        // game's own id after 8 bytes.
        dir.resolve("USRDIR/EBOOT.BIN").writeBytes(ByteArray(8) + npd("UP0001-NPUB00001_00-BETASAGA00000001"))
        dir.resolve("USRDIR/own.edat").writeBytes(npd("UP0001-NPUB00001_00-BETASAGA00000001"))
        // own.edat carries the game's id and pack.edat a different one, so only the pack shows as
        // DLC.
        dir.resolve("USRDIR/pack.edat").writeBytes(npd("UP0001-NPUB00001_00-EXTRAPACK0000001"))
        // A stored per-game override, adpf false, gives the export something to write.
        MainActivityRuntime.prefs.edit { putString("config.game.NPUB00001", """{"adpf":false}""") }
        val game = GameLibraryRepository(app).run { invalidateCache(); games().single() }
        compose.open(AppRoute.Settings(SettingsCategory.Info, game))
        waitFor("UP0001-NPUB00001_00-EXTRAPACK0000001")
        assertFalse(compose.shows("UP0001-NPUB00001_00-BETASAGA00000001"))
        tap("Export settings")
        val exported = File(work.apply { mkdirs() }, "beta.json")
        compose.pick(exported)
        waitFor("Settings exported.")
        // The exported file holds the same override.
        assertEquals(false, JSONObject(exported.readText()).getBoolean("adpf"))
        // Only known settings with values of their type are taken; a file with none changes nothing.
        tap("Import settings")
        // adpf has the wrong type and volume is unknown, so nothing can be taken.
        compose.pick(file("loud.json", """{"adpf":"loud","volume":3}""".toByteArray()))
        waitFor("Couldn't use that file.")
        tap("Import settings")
        // adpf is taken and volume is dropped, leaving exactly one override.
        compose.pick(file("other.json", """{"adpf":true,"volume":3}""".toByteArray()))
        waitFor("Settings imported.")
        assertEquals(mapOf("adpf" to true), ConfigStore.loadOverrides("NPUB00001"))
        tap("Choose custom cover")
        compose.pick(file("cover.png", byteArrayOf(1)))
        // The picked cover is stored by serial under filesDir/covers.
        val cover = File(app.filesDir, "covers/NPUB00001.png")
        compose.waitUntil(WAIT_MS) { cover.isFile && compose.shows("Remove custom cover") }
        tap("Remove custom cover")
        compose.waitUntil(WAIT_MS) { !cover.exists() }
        // The custom name replaces the title on the home screen.
        type("Custom name", "My Beta")
        compose.open(AppRoute.Home)
        waitFor("My Beta")
    }
}
