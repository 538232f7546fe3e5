package com.selritix

import android.content.Context
import java.io.File
import org.json.JSONObject

/**
 * The online catalogue of controller skins: `skins/catalog.json` on the remote host, holding
 * `{"skins": [{"id", "name", "author", "preview", "file"}]}`, where preview is a PNG and file a skin zip.
 */
object SkinRepo {
    class RemoteSkin(val id: String, val name: String, val author: String, val preview: String, val file: String)

    /** The catalogue's skins; none when the host can't be reached or its catalogue read. */
    suspend fun fetch(): List<RemoteSkin> = runCatching {
        val skins = JSONObject(RemoteHost.getText("skins/catalog.json")).getJSONArray("skins")
        List(skins.length()) { i ->
            val s = skins.getJSONObject(i)
            RemoteSkin(s.getString("id"), s.getString("name"), s.optString("author"), s.getString("preview"), s.getString("file"))
        }
    }.getOrDefault(emptyList())

    /** The skin's preview picture, downloaded once into the cache; null when it can't be had. */
    suspend fun preview(context: Context, skin: RemoteSkin): File? {
        val file = File(context.cacheDir, "skin-previews/${skin.id}.png")
        if (file.isFile) return file
        return runCatching { RemoteHost.download(skin.preview, file) }.getOrNull()
    }

    /** Downloads the skin's zip and imports it; the new skin's id, or null when that failed. */
    suspend fun install(context: Context, skin: RemoteSkin): String? {
        val zip = File(context.cacheDir, "skin-downloads/${skin.id}.zip")
        return try {
            RemoteHost.download(skin.file, zip)
            ControllerSkinStore.importFromZipFile(context, zip, skin.name)
        } catch (_: Exception) {
            null
        } finally {
            zip.delete()
        }
    }
}
