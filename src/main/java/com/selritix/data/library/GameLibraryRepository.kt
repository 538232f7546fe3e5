package com.selritix.data.library

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile

import com.selritix.EnglishTitles
import com.selritix.GameInfo
import com.selritix.Ps3Sfo
import com.selritix.runtime.MainActivityRuntime

import java.io.File

/**
 * Finds the library's games: the disc folders (a folder with PS3_GAME/PARAM.SFO) in the game
 * folders the user added, and the titles installed in the core's data folder. A scan is kept
 * until [invalidateCache], for every instance, so installers can drop it through their own.
 */
class GameLibraryRepository(context: Context) {
    private val context = context.applicationContext

    /** The games found, in scan order; a cached scan is reused unless English titles changed since. */
    fun games(): List<GameInfo> {
        val english = EnglishTitles.enabled.value
        cache?.takeIf { it.first == english }?.let { return it.second }
        val folders = MainActivityRuntime.prefs.getStringSet(FOLDERS, emptySet()).orEmpty()
        val found = folders.flatMap { scanFolder(Uri.parse(it), english) } +
            installedDir(context).listFiles().orEmpty().sortedBy { it.name }
                .map { DocumentFile.fromFile(it) }.mapNotNull { read(it, it, english, installed = true) }
        // A folder added twice, or inside another one, would list its games twice.
        val games = found.distinctBy { it.uri }
        cache = english to games
        return games
    }

    fun invalidateCache() {
        cache = null
    }

    /** A game folder may be a disc folder itself, or hold disc folders. */
    private fun scanFolder(uri: Uri, english: Boolean): List<GameInfo> {
        // A tree Uri comes from the folder picker; a path or file Uri is read as a plain folder.
        val root = if (uri.scheme == "content") DocumentFile.fromTreeUri(context, uri)
        else uri.path?.let { DocumentFile.fromFile(File(it)) }
        root ?: return emptyList()
        return (listOf(root) + root.listFiles().sortedBy { it.name })
            .mapNotNull { dir -> dir.findFile("PS3_GAME")?.let { read(dir, it, english, installed = false) } }
    }

    /** The game at [dir] whose PARAM.SFO and ICON0.PNG are in [folder]; null without a readable PARAM.SFO. */
    private fun read(dir: DocumentFile, folder: DocumentFile, english: Boolean, installed: Boolean): GameInfo? {
        val sfoFile = folder.findFile("PARAM.SFO") ?: return null
        val sfo = runCatching { context.contentResolver.openInputStream(sfoFile.uri)?.use { it.readBytes() } }
            .getOrNull()?.let(Ps3Sfo::parse) ?: return null
        // An installed disc game's update (category GD) is not a game of its own.
        if (installed && sfo["CATEGORY"] == "GD") return null
        val title = (if (english) sfo["TITLE_01"] else null) ?: sfo["TITLE"] ?: dir.name.orEmpty()
        return GameInfo(
            uri = dir.uri,
            title = title.toString(),
            serial = (sfo["TITLE_ID"] as? String)?.takeIf { it.isNotBlank() },
            coverModel = folder.findFile("ICON0.PNG")?.uri,
            isPsn = installed,
        ).let { game -> MainActivityRuntime.prefs.getString(CUSTOM_NAME + game.settingsKey, null)?.let { game.copy(title = it) } ?: game }
    }

    companion object {
        /** Prefs key of the game folders the user added: a string set of folder Uris (tree, file or path). */
        const val FOLDERS = "library.folders"

        /** Prefs key prefix of a game's custom name (+ its settings key), shown instead of its title. */
        const val CUSTOM_NAME = "library.customName."

        @Volatile
        private var cache: Pair<Boolean, List<GameInfo>>? = null

        /**
         * The core's data folder for installed titles: `<filesDir>/core/dev_hdd0/game/<TITLE_ID>/`,
         * each with its PARAM.SFO and ICON0.PNG. The package installer installs there.
         */
        fun installedDir(context: Context): File = File(context.filesDir, "core/dev_hdd0/game")
    }
}
