package com.selritix.updates

import android.util.Xml
import com.selritix.RemoteHost
import java.io.FileNotFoundException
import java.io.StringReader
import java.net.URL
import org.xmlpull.v1.XmlPullParser

/**
 * Client of the game update server, through [RemoteHost]: a title's updates are listed in
 * `tpl/np/<TITLE_ID>/<TITLE_ID>-ver.xml`, one `<package version size url>` element each.
 */
object Ps3UpdateService {
    /** One published update; [path] is its package's path on the host. */
    data class Ps3Update(val titleId: String, val version: String, val sizeBytes: Long, val path: String)

    /** The updates published for [titleId], as listed; none when the server has no list. Throws when it can't be asked. */
    suspend fun updatesFor(titleId: String): List<Ps3Update> {
        val xml = try {
            RemoteHost.getText("tpl/np/$titleId/$titleId-ver.xml")
        } catch (e: FileNotFoundException) {
            return emptyList()
        }
        val parser = Xml.newPullParser().apply { setInput(StringReader(xml)) }
        val updates = mutableListOf<Ps3Update>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG || parser.name != "package") continue
            val url = parser.getAttributeValue(null, "url").orEmpty()
            updates += Ps3Update(
                titleId,
                parser.getAttributeValue(null, "version").orEmpty(),
                parser.getAttributeValue(null, "size")?.toLongOrNull() ?: 0L,
                // The list names the package host; its path is fetched from the one host setting.
                runCatching { URL(url).path }.getOrDefault(url),
            )
        }
        return updates
    }
}
