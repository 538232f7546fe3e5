package com.selritix

import android.content.Context
import android.net.Uri
import com.selritix.runtime.MainActivityRuntime
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import org.json.JSONObject
import org.yaml.snakeyaml.Yaml

/**
 * The game patches the core applies, in its patch file `<core data>/patches/patch.yml` (YAML): under
 * each executable's hash, patches by name, each with its Games (title to serial to app versions),
 * Author, Notes and code. Which patches are on for a game is kept in `patches/patch_config.yml`
 * (hash to name to serial to on). Packs come from the remote host as JSON: `return_code` (0 when the
 * server could answer), `sha256` of `patch`, and `patch`, a patch file's text.
 */
object Ps3PatchRepo {
    const val PACK = "patches/ps3/patch.json"
    const val ARTEMIS_PACK = "patches/ps3/artemis.json"

    data class Patch(val hash: String, val name: String, val author: String, val notes: String, val enabled: Boolean)

    sealed interface Result {
        /** [count] patches came in; [rebuilt]: the patch file there was unreadable and was started anew. */
        data class Ok(val count: Int, val rebuilt: Boolean) : Result
        /** The bytes could not be read: no connection, or an unreadable file. */
        data object Network : Result
        data class Server(val code: Int) : Result
        data object Parse : Result
        data object Checksum : Result
    }

    private val patchFile get() = File(MainActivityRuntime.coreDir, "patches/patch.yml")
    private val configFile get() = File(MainActivityRuntime.coreDir, "patches/patch_config.yml")

    suspend fun download(context: Context): Result = fetch(PACK)

    /** The ARTeMiS cheats, as patches of the same file. */
    suspend fun downloadArtemis(context: Context): Result = fetch(ARTEMIS_PACK)

    fun importLocal(context: Context, uri: Uri): Result {
        val text = runCatching { context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() } }
        return merge(text.getOrNull() ?: return Result.Network)
    }

    /** The patches for the game [serial], in file order. */
    fun list(serial: String): List<Patch> {
        val config = read(configFile)
        return read(patchFile).orEmpty().flatMap { (hash, byName) ->
            (byName as? Map<*, *>).orEmpty().mapNotNull { (name, patch) ->
                val fields = patch as? Map<*, *> ?: return@mapNotNull null
                val games = (fields["Games"] as? Map<*, *>).orEmpty().values
                if (games.none { serial in (it as? Map<*, *>).orEmpty() }) return@mapNotNull null
                val on = ((config?.get(hash) as? Map<*, *>)?.get(name) as? Map<*, *>)?.get(serial) == true
                Patch(hash, name.toString(), fields["Author"]?.toString().orEmpty(), fields["Notes"]?.toString().orEmpty(), on)
            }
        }
    }

    /** Turns [patch] on or off for the game [serial]; false when the setting could not be written. */
    @Synchronized
    fun setEnabled(patch: Patch, serial: String, on: Boolean): Boolean = runCatching {
        val config = read(configFile)?.toMutableMap() ?: mutableMapOf()
        val byName = (config[patch.hash] as? Map<*, *>).orEmpty().toMutableMap()
        byName[patch.name] = (byName[patch.name] as? Map<*, *>).orEmpty() + (serial to on)
        config[patch.hash] = byName
        configFile.parentFile?.mkdirs()
        configFile.writeText(Yaml().dump(config))
    }.isSuccess

    private suspend fun fetch(path: String): Result {
        val body = try {
            RemoteHost.getText(path)
        } catch (e: IOException) {
            return Result.Network
        }
        val pack = runCatching { JSONObject(body) }.getOrNull() ?: return Result.Parse
        val code = pack.optInt("return_code", -1)
        if (code != 0) return Result.Server(code)
        val text = pack.optString("patch")
        val sha = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
        if (!sha.equals(pack.optString("sha256"), ignoreCase = true)) return Result.Checksum
        return merge(text)
    }

    /** Adds the patches of [text] to the patch file, over those of the same hash and name. */
    @Synchronized
    private fun merge(text: String): Result {
        val incoming = parse(text)
        val count = incoming?.values?.sumOf { (it as? Map<*, *>)?.size ?: 0 } ?: 0
        if (count == 0) return Result.Parse
        val existed = patchFile.isFile
        val old = read(patchFile)
        val merged = old.orEmpty().toMutableMap()
        incoming!!.forEach { (key, value) ->
            val there = merged[key]
            merged[key] = if (there is Map<*, *> && value is Map<*, *>) there + value else value
        }
        patchFile.parentFile?.mkdirs()
        patchFile.writeText(Yaml().dump(merged))
        return Result.Ok(count, rebuilt = existed && old == null)
    }

    private fun read(file: File): Map<String, Any?>? = if (file.isFile) parse(file.readText()) else null

    /** The top-level entries of a YAML file; null when [text] is not a YAML mapping. */
    private fun parse(text: String): Map<String, Any?>? = runCatching {
        (Yaml().load<Any?>(text) as Map<*, *>).entries.associate { it.key.toString() to it.value }
    }.getOrNull()
}
