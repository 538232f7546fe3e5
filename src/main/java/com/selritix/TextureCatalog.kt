package com.selritix

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * The online catalogue of texture packs: `textures/catalog.json` on the remote host, holding
 * `{"contribute": url, "packs": [{"id", "name", "serials": [...], "file", "size", "sha256", "source"}]}`.
 */
object TextureCatalog {
    /** A pack for the games with [serials]: a zip at [file] on the remote host, checked by its [sha256]. */
    class Pack(
        val id: String,
        val name: String,
        val serials: List<String>,
        val file: String,
        val size: Long,
        val sha256: String,
        /** The page of the pack's makers, if any. */
        val source: String?,
    ) {
        fun matchesSerial(serial: String): Boolean = serial in serials
    }

    /** The packs, and the page where new packs are contributed. */
    class Catalog(val packs: List<Pack>, val contribute: String?)

    /** Reads the catalogue from the remote host; it blocks, so call it off the main thread. */
    fun fetch(context: Context): Catalog {
        val json = JSONObject(runBlocking { RemoteHost.getText("textures/catalog.json") })
        val packs = json.getJSONArray("packs")
        return Catalog(
            List(packs.length()) { i ->
                val p = packs.getJSONObject(i)
                val serials = p.getJSONArray("serials")
                Pack(
                    p.getString("id"),
                    p.getString("name"),
                    List(serials.length()) { serials.getString(it) },
                    p.getString("file"),
                    p.optLong("size"),
                    p.getString("sha256"),
                    p.optString("source").ifEmpty { null },
                )
            },
            json.optString("contribute").ifEmpty { null },
        )
    }
}
