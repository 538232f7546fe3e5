/*
 * Drives the settings screens through the running activity: search and categories, per-game
 * settings, theme and toolbar, game folders, boot video and library music picks, frontend export,
 * backup, save data and language. SettingsTest opens a route, taps labels and hands a file to pick
 * after any tap that asks for one. It then checks what the screen shows, the stored preferences
 * and the files written under the app's folders. SettingsRulesTest calls BackupManager and
 * SaveDataImporter directly with no activity. It covers typed preference round trips, refused
 * backups, and which archive entries an import takes. Most tests delete the files they made.
 */
package com.selritix

import android.net.Uri
import android.os.Process
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.selritix.data.library.GameLibraryRepository
import com.selritix.i18n.I18n
import com.selritix.navigation.AppRoute
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.settings.SettingsControllerNav
import com.selritix.ui.theme.ThemeMode
import com.selritix.ui.theme.ThemePreferences
import com.selritix.ui.theme.ToolbarPositionPreferences
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

/** Settings hub and search, app settings, backup, save data, language, through the app. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val compose = createAndroidComposeRule<MainActivityRuntime>()

    @get:Rule
    val rules: RuleChain = setupDone(compose)

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = resetAppState()


    /**
     * Writes a save folder whose PARAM.SFO names the folder itself as its SAVEDATA_DIRECTORY.
     */
    private fun save(dir: File, title: String) = dir.apply { mkdirs() }.resolve("PARAM.SFO")
        .writeBytes(sfo("TITLE" to title, "SAVEDATA_DIRECTORY" to dir.name))

    @Test
    fun searchOpensTheCategoryOfWhatItFinds() {
        compose.open(AppRoute.Settings())
        // Results from every category show together, and "Menu sound volume" is among them.
        compose.searchFor("vol")
        compose.tap("✓", scroll = false)
        assertTrue(compose.shows("Menu sound volume"))
        // Tapping a result selects its category, Audio here, and the other results leave the
        // screen.
        compose.tap("Volume", scroll = false)
        compose.onNode(hasText("Audio") and isSelected()).assertExists()
        assertFalse(compose.shows("Menu sound volume"))
    }

    @Test
    fun perGameSettingsLeaveTheAppsOwnOut() {
        // A game route shows that game's title and its info, and hides app-wide categories such as
        // General and About.
        compose.open(AppRoute.Settings(game = GameInfo(Uri.parse("file:///g/a"), "Alpha Quest", "BLUS00001")))
        assertTrue(compose.shows("Alpha Quest") && compose.shows("Game info"))
        assertFalse(compose.shows("General") || compose.shows("About"))
        compose.searchFor("vol")
        assertTrue(compose.shows("Volume"))
        // Per-game search finds the game's Volume setting but not the app's menu sound volume.
        assertFalse(compose.shows("Menu sound volume"))
    }

    @Test
    fun themeAndToolbarSurviveARestart() {
        compose.open(AppRoute.Settings())
        compose.tap("Custom")
        compose.tap("Bottom")
        // The chips are the controller's stops: focus marks one, and it leaves with its screen.
        compose.onNode(hasText("Purple") and hasClickAction()).performSemanticsAction(SemanticsActions.RequestFocus)
        // The focused chip is held as its key, app.theme. followed by the mode's name.
        assertEquals("app.theme.Purple", SettingsControllerNav.focused.value)
        compose.open(AppRoute.News)
        assertEquals(null, SettingsControllerNav.focused.value)
        // A new process starts with the defaults and reads the stored settings.
        ThemePreferences.mode.value = ThemeMode.Purple
        ToolbarPositionPreferences.atBottom.value = false
        // The values set just before recreate are the defaults. After it, Custom and the bottom
        // toolbar can only come from storage.
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        assertEquals(ThemeMode.Custom, ThemePreferences.mode.value)
        assertTrue(ToolbarPositionPreferences.atBottom.value)
    }

    @Test
    fun anAddedGameFolderShowsItsGames() {
        val folder = File(app.cacheDir, "more-games")
        File(folder, "Gamma/PS3_GAME").apply { mkdirs() }.resolve("PARAM.SFO")
            .writeBytes(sfo("TITLE" to "Gamma Drift", "TITLE_ID" to "BLES00003"))
        compose.open(AppRoute.Settings())
        compose.tap("Add folder")
        compose.pick(folder)
        // Once picked, the folder's name appears among the library folders.
        assertTrue(compose.shows("more-games"))
        compose.open(AppRoute.Home)
        compose.waitUntil(WAIT_MS) { compose.shows("Gamma Drift") }
        // Deleted so that its games do not appear in later tests.
        folder.deleteRecursively()
    }

    @Test
    fun bootVideoPicksThatFailSayWhy() {
        val text = File(app.cacheDir, "notes.txt").apply { writeText("not a video at all") }
        val huge = File(app.cacheDir, "huge.mp4")
        // The file has the same header as the clip but is one byte over BootIntro.MAX_BYTES, so it
        // is refused for size rather than type. setLength grows it to that size without writing
        // each byte.
        RandomAccessFile(huge, "rw").use {
            it.write(byteArrayOf(0, 0, 0, 24) + "ftypmp42".toByteArray())
            it.setLength(BootIntro.MAX_BYTES + 1)
        }
        // The 12 header bytes alone are enough for the file to be taken as a video.
        val clip = File(app.cacheDir, "clip.mp4").apply { writeBytes(byteArrayOf(0, 0, 0, 24) + "ftypmp42".toByteArray()) }
        compose.open(AppRoute.Settings())
        compose.tap("Choose video")
        compose.pick(clip)
        // The pick is copied to BootIntro.file, which is waited for because it is written after
        // the pick returns.
        compose.waitUntil(WAIT_MS) { BootIntro.file(app).isFile }
        // The boot logo's "Use default" comes after the library music, pause music and menu sounds' ones.
        compose.onAllNodes(hasText("Use default") and hasClickAction())[3].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        assertFalse(BootIntro.file(app).exists())
        compose.tap("Choose video")
        // A text file is refused by its content, and no file is kept for it.
        compose.pick(text)
        compose.waitUntil(WAIT_MS) { compose.shows("That file is not a video.") }
        compose.tap("Choose video")
        compose.pick(huge)
        compose.waitUntil(WAIT_MS) { compose.shows("That video is too large.") }
        assertFalse(BootIntro.file(app).exists())
        huge.delete()
    }

    @Test
    fun frontendExportWritesAFilePerGame() {
        val target = File(app.cacheDir, "frontend").apply { mkdirs() }
        // A stale .ps3 entry for a game that is not in the library, and a file the export does not
        // own.
        File(target, "Gone [BLUS09999].ps3").writeText("file:///gone")
        File(target, "notes.txt").writeText("not ours")
        val game = GameLibraryRepository.installedDir(app).resolve("NPUB00002").apply { mkdirs() }
        game.resolve("PARAM.SFO").writeBytes(sfo("TITLE" to "Beta: Racer", "TITLE_ID" to "NPUB00002"))
        // As an install does: the library scans again.
        GameLibraryRepository(app).invalidateCache()
        compose.open(AppRoute.Settings())
        compose.tap("Add export folder")
        compose.pick(target)
        compose.tap("Export now")
        compose.waitUntil(WAIT_MS) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Exported 1 games" }
        // Export removed the stale .ps3 file, kept notes.txt and wrote one file per installed
        // game. The colon in "Beta: Racer" became an underscore, and the serial follows in
        // brackets.
        assertEquals(setOf("Beta_ Racer [NPUB00002].ps3", "notes.txt"), target.list()!!.toSet())
        // Each file holds the game folder's file URI.
        assertEquals(Uri.fromFile(game).toString(), File(target, "Beta_ Racer [NPUB00002].ps3").readText())
        target.deleteRecursively()
        game.deleteRecursively()
    }

    @Test
    fun backupBringsTheSettingsBackAfterAReset() {
        val backup = File(app.cacheDir, "backup.json")
        compose.open(AppRoute.Settings())
        compose.tap("Custom")
        compose.tap("Export backup")
        compose.pick(backup)
        compose.waitUntil(WAIT_MS) { compose.shows("Backup exported", substring = true) }

        compose.tap("Reset all settings")
        compose.tap("Reset", scroll = false)
        // After the reset the theme is back to Purple and no ui.theme.mode key is stored.
        assertEquals(ThemeMode.Purple, ThemePreferences.mode.value)
        assertFalse(MainActivityRuntime.prefs.contains("ui.theme.mode"))

        compose.tap("Import backup")
        compose.pick(backup)
        compose.waitUntil(WAIT_MS) { compose.shows("Backup restored", substring = true) }
        // Restoring wrote Custom back, killed the process and started the activity again.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertEquals("Custom", MainActivityRuntime.prefs.getString("ui.theme.mode", null))
        assertEquals(MainActivityRuntime::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        backup.delete()
    }

    @Test
    fun libraryMusicTakesTheChosenFileUntilReset() {
        val clip = File(app.cacheDir, "tune.wav").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        compose.open(AppRoute.Settings())
        // The library music row comes first of the rows with these labels.
        val first = { label: String ->
            compose.onAllNodes(hasText(label) and hasClickAction())[0].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
            compose.waitForIdle()
        }
        first("Choose music")
        compose.pick(clip)
        compose.waitUntil(WAIT_MS) { LibraryMusic.customFile(app).isFile }
        // The chosen file is copied byte for byte.
        assertEquals(listOf<Byte>(1, 2, 3), LibraryMusic.customFile(app).readBytes().toList())
        first("Use default")
        assertFalse(LibraryMusic.customFile(app).exists())
    }

    @Test
    fun saveDataListsDeletesAndImports() {
        save(File(SaveDataManager.dir(app), "BLUS00001-SAVE"), "Alpha Save")
        val archive = File(app.cacheDir, "saves.zip")
        // Two entries under one folder make a single save, with DATA.BIN lying next to its
        // PARAM.SFO.
        ZipOutputStream(archive.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("BLES00002-SAVE/PARAM.SFO"))
            zip.write(sfo("TITLE" to "Beta Save", "SAVEDATA_DIRECTORY" to "BLES00002-SAVE"))
            zip.putNextEntry(ZipEntry("BLES00002-SAVE/DATA.BIN"))
            zip.write(ByteArray(100))
        }
        compose.open(AppRoute.Settings())
        compose.waitUntil(WAIT_MS) { compose.shows("Alpha Save") }
        // Tapping the broom deletes the listed save data and shows a toast saying so.
        compose.tap("🧹")
        compose.waitUntil(WAIT_MS) { !compose.shows("Alpha Save") }
        assertEquals("Save data deleted", ShadowToast.getTextOfLatestToast())

        compose.tap("Import archive")
        compose.pick(archive)
        compose.waitUntil(WAIT_MS) { compose.shows("Beta Save") }
        // A save folder counts as one import, however many files it holds.
        assertEquals("Imported 1 saves", ShadowToast.getTextOfLatestToast())
        assertTrue(File(SaveDataManager.dir(app), "BLES00002-SAVE/DATA.BIN").isFile)
        archive.delete()
    }

    @Test
    fun languageListsWhatShipsAndKeepsTheChoice() {
        compose.open(AppRoute.Language)
        // Choosing English sets the current language and stores its code.
        compose.tap("English", scroll = false)
        assertEquals("en", I18n.current)
        assertEquals("en", MainActivityRuntime.prefs.getString("app.language", null))
    }
}

/** The rules under backup and save data import: what a backup keeps and refuses, what an import takes. */
@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same preferences file the app uses; the restores below are checked against its contents.
     */
    private val prefs = app.getSharedPreferences(MainActivityRuntime.PREFERENCES, 0)

    @Test
    fun backupKeepsEveryTypeAndRefusesWhatIsNoBackup() {
        // One key for each stored type. 1 shl 40 is beyond Int's range, so it must come back as a
        // long.
        prefs.edit().putBoolean("b", true).putInt("i", 7).putLong("l", 1L shl 40).putFloat("f", 0.25f)
            .putString("s", "text").putStringSet("set", setOf("x", "y")).commit()
        // toMap copies the values before they are changed below.
        val saved = prefs.all.toMap()
        // Export writes to the stream and must report ok.
        val backup = ByteArrayOutputStream().also { assertTrue(BackupManager.export(app, it).ok) }.toByteArray()
        prefs.edit().clear().putString("s", "changed").commit()

        // Text that is not JSON throws, with a message that is not empty.
        val notJson = assertThrows(Exception::class.java) { BackupManager.restore(app, "plain text".byteInputStream()) }
        assertTrue(notJson.message!!.isNotEmpty())
        // JSON naming another format is refused with IllegalArgumentException and this exact
        // message.
        val other = assertThrows(IllegalArgumentException::class.java) {
            BackupManager.restore(app, """{"format":"other","settings":{}}""".byteInputStream())
        }
        assertEquals("not a settings backup of this app", other.message)
        // A broken entry halfway leaves every setting as it was.
        assertThrows(Exception::class.java) {
            // Entries are [type, value] pairs. "n" claims an int but holds "x", so the restore
            // fails after "a" has been read.
            BackupManager.restore(app, """{"format":"selritix-settings","settings":{"a":["s","v"],"n":["i","x"]}}""".byteInputStream())
        }
        assertEquals(mapOf("s" to "changed"), prefs.all)

        // Six settings are restored, the six keys written above, and "s" goes from "changed" back
        // to "text".
        assertEquals(BackupManager.BackupResult(true, "6 settings"), BackupManager.restore(app, backup.inputStream()))
        assertEquals(saved, prefs.all)
    }

    @Test
    fun importTakesEachSaveUnderItsOwnName() {
        // One PARAM.SFO sits at the archive root, and a second entry's path climbs out of it with
        // ../.
        val archive = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { zip ->
                zip.putNextEntry(ZipEntry("PARAM.SFO"))
                zip.write(sfo("TITLE" to "Root Save", "SAVEDATA_DIRECTORY" to "BLUS00005-DATA"))
                zip.putNextEntry(ZipEntry("../escaped/PARAM.SFO"))
                zip.write(sfo("TITLE" to "Escaped"))
            }
        }.toByteArray()
        val zipFile = File(app.cacheDir, "root.zip").apply { writeBytes(archive) }
        // Only the root save is imported, under the SAVEDATA_DIRECTORY its PARAM.SFO names, and
        // nothing is written outside.
        assertEquals(1, SaveDataImporter.importArchive(app, Uri.fromFile(zipFile)).count)
        assertTrue(File(SaveDataManager.dir(app), "BLUS00005-DATA/PARAM.SFO").isFile)
        assertFalse(File(app.cacheDir, "escaped").exists())

        val folder = File(app.cacheDir, "savedata")
        for (name in listOf("BLES00006-A", "BLES00006-B")) {
            File(folder, name).apply { mkdirs() }.resolve("PARAM.SFO").writeBytes(sfo("TITLE" to name))
        }
        // Each subfolder holding a PARAM.SFO imports as a save of its own, so two.
        assertEquals(2, SaveDataImporter.importFolder(app, Uri.fromFile(folder)).count)
        assertTrue(File(SaveDataManager.dir(app), "BLES00006-B/PARAM.SFO").isFile)

        // A file that is no archive and a folder that does not exist both import nothing rather
        // than throwing.
        zipFile.writeText("not an archive")
        assertEquals(0, SaveDataImporter.importArchive(app, Uri.fromFile(zipFile)).count)
        assertEquals(0, SaveDataImporter.importFolder(app, Uri.fromFile(File(app.cacheDir, "missing"))).count)
        // The save folder is removed so that its saves do not reach later tests.
        SaveDataManager.dir(app).deleteRecursively()
        folder.deleteRecursively()
        zipFile.delete()
    }
}
