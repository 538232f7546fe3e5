/*
 * Keeps the controller skin selection and supplies the button images for it. The selection is
 * stored in shared preferences as a global key plus optional per-game keys, resolved into the
 * observable activeSkinId and re-resolved after every write. Images come from bundled asset
 * folders for builtin ids or from imported folders under the app's files directory. They are
 * decoded downsampled and cached per skin and key until the active skin changes or an import
 * commits. Imports copy recognised PNGs into a ".tmp" staging folder and rename it into place.
 * Most entry points first call ensureLoaded, which runs the default migration once and seeds
 * activeSkinId.
 */
package com.selritix

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.documentfile.provider.DocumentFile
import com.selritix.runtime.MainActivityRuntime
import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Controller skin store.
 *
 * A skin is a folder of PNG buttons under the app's `controllerskins/`
 * directory. Folders in `assets/controller_skins/` are shipped as built-in
 * skins; the active skin id can point at either.
 *
 * Files use the `ic_controller_<key>_button.png` naming.
 */
object ControllerSkinStore {

    /**
     * Stored value meaning the skin is explicitly off. A missing key means the default skin
     * instead, so resolveRaw maps NONE to null but a missing key to DEFAULT_SKIN_ID.
     */
    private const val NONE = "__none__"

    const val DEFAULT_SKIN_ID = "builtin:torbevo_textured"

    /** All buttons/frames a skin can provide art for, keyed by theme key. */
    private val FILE: Map<String, String> = buildMap {
        // Each of these sixteen keys maps to its file name with the button suffix, e.g. "l2"
        // becomes ic_controller_l2_button.png.
        listOf("cross", "circle", "square", "triangle", "l1", "l2", "l3", "r1", "r2", "r3",
            "start", "select", "up", "down", "left", "right").forEach { k ->
            put(k, "ic_controller_${k}_button.png")
        }
        // Analog parts have no "_button" suffix. keyForFilename strips that suffix only when
        // present, so these names still map back to their keys.
        put("analog_base", "ic_controller_analog_base.png")
        put("analog_stick", "ic_controller_analog_stick.png")
        put("analog_base_left", "ic_controller_analog_base_left.png")
        put("analog_base_right", "ic_controller_analog_base_right.png")
        put("analog_stick_left", "ic_controller_analog_stick_left.png")
        put("analog_stick_right", "ic_controller_analog_stick_right.png")
        // Macro keys do use the button suffix, e.g. macro3 becomes
        // ic_controller_macro3_button.png.
        for (i in 1..4) put("macro$i", "ic_controller_macro${i}_button.png")
    }

    /** Alternative file name stems accepted for the macro buttons. */
    private val FILE_ALIASES: Map<String, String> = buildMap {
        // With these aliases, "m2.png", "macro_2.png" and "ic_controller_macro_2_button.png" all
        // resolve to macro2.
        for (i in 1..4) {
            put("m$i", "macro$i")
            put("macro_$i", "macro$i")
        }
    }

    /**
     * Both importers cap the number of copied images. Only the folder import skips files above the
     * byte limit. MAX_DECODE_PX drives sampleSizeFor.
     */
    private const val MAX_IMAGES = 40
    private const val MAX_IMAGE_BYTES = 8L * 1024 * 1024
    private const val MAX_DECODE_PX = 640

    private const val KEY_ACTIVE = "skin.active"
    private const val KEY_MIGRATED_DEFAULT = "skin.migrated.armsx3default"
    /**
     * The per-game key is this prefix followed directly by the game serial.
     */
    private const val KEY_ACTIVE_GAME_PREFIX = "skin.active.game."

    data class BuiltinSkin(val id: String, val name: String, val assetDir: String, val author: String = "")

    data class Skin(val id: String, val name: String, val imageCount: Int)

    /** Bundled skins. Builtin ids are namespaced so an imported skin folder can never collide. */
    val BUILTIN = listOf(
        BuiltinSkin("builtin:torbevo_textured", "TORBEVO Textured", "controller_skins/torbevo_textured", "skinmaker"),
        BuiltinSkin("builtin:armsx1", "ARMSX1", "controller_skins/armsx1", "skinmaker"),
        BuiltinSkin("builtin:nethersx2", "NetherSX2", "controller_skins/nethersx2"),
        BuiltinSkin("builtin:nethersx2_old", "NetherSX2 Old", "controller_skins/nethersx2_old"),
    )

    private fun builtinFor(id: String): BuiltinSkin? = BUILTIN.find { it.id == id }

    private fun root(ctx: Context): File = File(ctx.filesDir, "controllerskins").apply { mkdirs() }

    /**
     * Null means no skin is drawn, and bitmapForKey then returns null for every key.
     */
    val activeSkinId = mutableStateOf<String?>(null)
    @Volatile private var loaded = false

    /** One-time: select the bundled default skin if no skin is selected. */
    private fun migrateToBundledDefault() {
        // Sets the flag in the same edit, so this runs at most once. It replaces the global value
        // only when it is missing or NONE, never when a skin id is stored.
        val prefs = MainActivityRuntime.prefs
        if (prefs.getBoolean(KEY_MIGRATED_DEFAULT, false)) return
        val cur = prefs.getString(KEY_ACTIVE, null)
        prefs.edit().apply {
            putBoolean(KEY_MIGRATED_DEFAULT, true)
            if (cur == null || cur == NONE) putString(KEY_ACTIVE, DEFAULT_SKIN_ID)
        }.apply()
    }
    /**
     * Cases: a missing value gives the default, and NONE gives null (skin off). A builtin id or an
     * existing imported folder is kept as is. Any other value, such as a deleted folder's id,
     * falls back to DEFAULT_SKIN_ID.
     */
    private fun resolveRaw(ctx: Context, raw: String?): String? {
        if (raw == null) return DEFAULT_SKIN_ID
        if (raw == NONE) return null
        if (builtinFor(raw) != null || File(root(ctx), raw).isDirectory) return raw
        return DEFAULT_SKIN_ID
    }
    /**
     * Keyed "id/key". A null result is stored too, so a missing image is not looked up again until
     * the cache is cleared.
     */
    private val cache = HashMap<String, ImageBitmap?>()

    fun load(context: Context) = ensureLoaded(context)

    private fun ensureLoaded(ctx: Context) {
        if (loaded) return
        migrateToBundledDefault()
        activeSkinId.value =
            resolveRaw(ctx, MainActivityRuntime.prefs.getString(KEY_ACTIVE, null))
        loaded = true
    }

    /**
     * Make the skin for [serial] (null = menu) active: its per-game override if set,
     * else the global selection, else Default. Only invalidates the image cache
     * when the skin actually changes.
     */
    fun applyForSerial(ctx: Context, serial: String?) {
        ensureLoaded(ctx)
        val gameSerial = serial?.takeIf { it.isNotEmpty() }
        val scoped = MainActivityRuntime.prefs
        // A game without its own key follows the global selection.
        val raw = if (gameSerial != null) {
            scoped.getString("$KEY_ACTIVE_GAME_PREFIX$gameSerial", null)
                ?: scoped.getString(KEY_ACTIVE, null)
        } else {
            scoped.getString(KEY_ACTIVE, null)
        }
        // Recorded so setActive and delete can later re-resolve for the same scope.
        activeSerial.value = gameSerial
        val resolved = resolveRaw(ctx, raw)
        // Cached bitmaps belong to the old id, so the cache is dropped only when the resolved id
        // differs.
        if (activeSkinId.value != resolved) {
            activeSkinId.value = resolved
            clearCache()
        }
    }

    val activeSerial = mutableStateOf<String?>(null)

    /** Whether [serial] has a per-game skin override. */
    fun hasGameOverride(serial: String?): Boolean {
        if (serial.isNullOrEmpty()) return false
        return MainActivityRuntime.prefs.contains("$KEY_ACTIVE_GAME_PREFIX$serial")
    }

    /** Skin id stored for the dialog scope (per-game override or global), or null = none. */
    fun activeForScope(ctx: Context, serial: String?): String? {
        ensureLoaded(ctx)
        val gameSerial = serial?.takeIf { it.isNotEmpty() }
        val scoped = MainActivityRuntime.prefs
        // Returns the raw stored id without resolveRaw, so no default or existence fallback
        // applies. Both an unset value and NONE give null.
        val raw = if (gameSerial != null && hasGameOverride(gameSerial)) {
            scoped.getString("$KEY_ACTIVE_GAME_PREFIX$gameSerial", null)
        } else {
            scoped.getString(KEY_ACTIVE, null)
        }
        return raw.takeUnless { it == NONE }
    }

    /** Remove a per-game override so the game follows the global skin. */
    fun clearGameOverride(ctx: Context, serial: String) {
        if (serial.isEmpty()) return
        MainActivityRuntime.prefs.edit().remove("$KEY_ACTIVE_GAME_PREFIX$serial").apply()
        // Re-resolves with this serial, which also makes it the active serial.
        applyForSerial(ctx, serial)
    }

    /** Maps any folder entry (standard naming or aliases) to a theme key. */
    private fun keyForFilename(name: String): String? {
        // Drops any path with either separator, as zip entries may carry one. Example:
        // "Skin/IC_Controller_L1_Button.PNG" becomes "ic_controller_l1_button.png", then stem
        // "l1".
        val lower = name.substringAfterLast('/').substringAfterLast('\\').lowercase()
        // Files starting with "._" are rejected even if their name ends in .png.
        if (lower.startsWith("._") || !lower.endsWith(".png")) return null
        val stem = lower.removeSuffix(".png").removePrefix("ic_controller_").removeSuffix("_button")
        val resolved = FILE_ALIASES[stem] ?: stem
        return if (resolved in FILE) resolved else null
    }

    fun list(ctx: Context): List<Skin> {
        ensureLoaded(ctx)
        // Staging folders end in ".tmp" and are hidden. An unreadable root yields an empty list.
        val dirs = root(ctx).listFiles { f -> f.isDirectory && !f.name.endsWith(".tmp") } ?: return emptyList()
        return dirs.mapNotNull { d ->
            val count = d.listFiles { f -> f.isFile && keyForFilename(f.name) != null }?.size ?: 0
            // Folders with no recognised PNG are left out. imageCount counts only recognised
            // files.
            if (count == 0) null else Skin(d.name, prettyName(d.name), count)
        }.sortedBy { it.name.lowercase() }
    }

    /** id = null turns the skin off. Persists and refreshes cached bitmaps. */
    fun setActive(ctx: Context, id: String?, serial: String? = null) {
        ensureLoaded(ctx)
        val gameSerial = serial?.takeIf { it.isNotEmpty() }
        MainActivityRuntime.prefs.edit().apply {
            if (gameSerial != null) {
                // A null id is stored as NONE so it stays distinct from a removed override.
                putString("$KEY_ACTIVE_GAME_PREFIX$gameSerial", id ?: NONE)
            } else {
                putString(KEY_ACTIVE, id ?: NONE)
            }
        }.apply()
        // Re-resolves for the current scope, not for the serial argument. Writing another game's
        // override therefore leaves the active skin unchanged.
        applyForSerial(ctx, activeSerial.value)
    }

    fun delete(ctx: Context, id: String) {
        File(root(ctx), id).deleteRecursively()
        val scoped = MainActivityRuntime.prefs
        scoped.edit().apply {
            // With the global key removed, resolveRaw falls back to the default. Removing matching
            // per-game keys makes those games follow the global skin.
            if (scoped.getString(KEY_ACTIVE, null) == id) remove(KEY_ACTIVE)
            scoped.all.keys.filter { it.startsWith(KEY_ACTIVE_GAME_PREFIX) }
                .forEach { key -> if (scoped.getString(key, null) == id) remove(key) }
        }.apply()
        applyForSerial(ctx, activeSerial.value)
    }

    private fun clearCache() {
        synchronized(cache) { cache.clear() }
    }

    /**
     * Doubles the power-of-two sample size while half the long side is still at least
     * MAX_DECODE_PX. Example: 2048 px gives s=2 (long side 1024), since 512 < 640.
     */
    private fun sampleSizeFor(w: Int, h: Int): Int {
        var s = 1
        var m = maxOf(w, h)
        while (m / 2 >= MAX_DECODE_PX) { s *= 2; m /= 2 }
        return s
    }

    /**
     * Takes two openers because the bounds pass consumes its stream.
     */
    private fun decodeDownsampled(openBounds: () -> InputStream?, openFull: () -> InputStream?): ImageBitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Failures are ignored here. Unset or non-positive bounds then end the method with null.
        runCatching { openBounds()?.use { BitmapFactory.decodeStream(it, null, bounds) } }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val opts = BitmapFactory.Options().apply { inSampleSize = sampleSizeFor(bounds.outWidth, bounds.outHeight) }
        return runCatching { openFull()?.use { BitmapFactory.decodeStream(it, null, opts)?.asImageBitmap() } }.getOrNull()
    }

    /** Preview thumbnail for the selection grid. */
    fun builtinPreview(ctx: Context, skin: BuiltinSkin): ImageBitmap? {
        // Decoded at full size, without the downsampling used for button art. A missing preview
        // gives null.
        val path = "${skin.assetDir}/preview.png"
        return runCatching {
            ctx.assets.open(path).use { BitmapFactory.decodeStream(it)?.asImageBitmap() }
        }.getOrNull()
    }

    fun bitmapForKey(ctx: Context, key: String): ImageBitmap? {
        ensureLoaded(ctx)
        val id = activeSkinId.value ?: return null
        // An unknown key returns null without touching the cache.
        val file = FILE[key] ?: return null
        val cacheKey = "$id/$key"
        synchronized(cache) { if (cache.containsKey(cacheKey)) return cache[cacheKey] }

        // Builtin ids are checked first. newId maps ':' to '_', so an imported folder never gets a
        // "builtin:" id.
        val skin = builtinFor(id)
        val bmp = if (skin != null) {
            decodeDownsampled(
                openBounds = { runCatching { ctx.assets.open("${skin.assetDir}/$file") }.getOrNull() },
                openFull = { runCatching { ctx.assets.open("${skin.assetDir}/$file") }.getOrNull() },
            )
        } else {
            File(File(root(ctx), id), file).takeIf { it.isFile }?.let { f ->
                decodeDownsampled(openBounds = { f.inputStream() }, openFull = { f.inputStream() })
            }
        }
        // Decoding runs outside the lock, so concurrent callers may decode the same key, and the
        // last write wins.
        synchronized(cache) { cache[cacheKey] = bmp }
        return bmp
    }

    /** Import a SAF folder (contents resolved via DocumentFile); skips unknown files. */
    fun importFromTree(ctx: Context, treeUri: Uri): String? {
        val tree = DocumentFile.fromTreeUri(ctx, treeUri) ?: return null
        val images = tree.listFiles()
            .filter { it.isFile && keyForFilename(it.name ?: "") != null }
        if (images.isEmpty()) return null
        // newId picks a folder name not yet present under the root.
        val id = newId(ctx, tree.name ?: "skin")
        val tmp = File(root(ctx), "$id.tmp").apply { deleteRecursively(); mkdirs() }
        var added = 0
        for (file in images) {
            // Only successful copies count toward MAX_IMAGES.
            if (added >= MAX_IMAGES) break
            if (file.length() > MAX_IMAGE_BYTES) continue
            val key = keyForFilename(file.name ?: "") ?: continue
            // Saved under the canonical name, so "m1.png" becomes ic_controller_macro1_button.png.
            // A second file for the same key overwrites the first.
            val dest = File(tmp, FILE.getValue(key))
            val ok = runCatching {
                ctx.contentResolver.openInputStream(file.uri)?.use { input ->
                    dest.outputStream().use { input.copyTo(it) }
                } != null
            }.getOrDefault(false)
            if (ok) added++ else dest.delete()
        }
        return commit(ctx, tmp, id, added)
    }

    /** Import a skin zip the user picked via SAF (its PNGs are flattened into the skin folder). */
    fun importFromZip(ctx: Context, zipUri: Uri): String? {
        val doc = DocumentFile.fromSingleUri(ctx, zipUri)
        // The name from the document, minus a ".zip" or ".ZIP" suffix, seeds the skin id. "skin"
        // is used when no name is available.
        val baseName = doc?.name?.removeSuffix(".zip")?.removeSuffix(".ZIP") ?: "skin"
        return importZip(ctx, baseName) {
            ctx.contentResolver.openInputStream(zipUri)
        }
    }

    /** Import a skin zip from a local file. */
    fun importFromZipFile(ctx: Context, zip: File, displayName: String): String? {
        return importZip(ctx, displayName) { zip.inputStream() }
    }

    private fun importZip(ctx: Context, rawName: String, open: () -> InputStream?): String? {
        val id = newId(ctx, rawName)
        val tmp = File(root(ctx), "$id.tmp").apply { deleteRecursively(); mkdirs() }
        var added = 0
        // A read error ends the loop, but files already copied stay in the staging folder and are
        // still committed.
        runCatching {
            open()?.use { input ->
                ZipInputStream(input).use { zis ->
                    var entry = zis.nextEntry
                    while (entry != null) {
                        val key = if (entry.isDirectory) null else keyForFilename(entry.name)
                        // Entries past the cap are skipped but still read past, so the loop runs
                        // to the end of the archive.
                        if (key != null && added < MAX_IMAGES) {
                            val dest = File(tmp, FILE.getValue(key))
                            val ok = runCatching {
                                // The zip stream yields only the current entry's bytes, and every
                                // PNG lands flat in the staging folder.
                                dest.outputStream().use { out -> zis.copyTo(out) }
                            }.isSuccess
                            if (ok) added++ else dest.delete()
                        }
                        zis.closeEntry()
                        entry = zis.nextEntry
                    }
                }
            }
        }
        return commit(ctx, tmp, id, added)
    }

    /**
     * An import with no copied image leaves nothing behind and returns null.
     */
    private fun commit(ctx: Context, tmp: File, id: String, count: Int): String? {
        if (count == 0) {
            tmp.deleteRecursively()
            return null
        }
        // newId chose an unused name, so this normally removes nothing.
        val dest = File(root(ctx), id).apply { deleteRecursively() }
        // Success returns the new id and clears the cache. A failed rename deletes the staging
        // folder.
        return if (tmp.renameTo(dest)) { clearCache(); id } else { tmp.deleteRecursively(); null }
    }

    private fun newId(ctx: Context, name: String): String {
        // Example: "My Skin!" becomes "my_skin_", trimmed to "my_skin". If that folder exists,
        // "my_skin_1", then "my_skin_2", and so on are tried.
        val base = name.lowercase().replace(Regex("[^a-z0-9._-]"), "_").trim('_').ifEmpty { "skin" }
        var candidate = base
        var n = 1
        while (File(root(ctx), candidate).exists()) candidate = "${base}_${n++}"
        return candidate
    }

    /**
     * Example: "my_skin_1" is shown as "my skin 1".
     */
    private fun prettyName(id: String): String = id.replace('_', ' ').trim()
}
