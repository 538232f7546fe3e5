// Stand-in for the remote catalogue and download hosts (skins, overlay art, shaders, drivers, texture
// packs, patches, game updates): a small HTTP/1.1 server on this machine that serves the files under
// [root] to GET requests. Point the app at it with RemoteHost.setBaseUrl(server.baseUrl).
package com.selritix.stubs

import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import kotlin.concurrent.thread

class LocalFileServer(private val root: File) : AutoCloseable {
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    val baseUrl: String = "http://127.0.0.1:${socket.localPort}"

    init {
        thread(isDaemon = true, name = "local-file-server") {
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { client.use(::serve) }
            }
        }
    }

    private fun serve(client: Socket) {
        val input = client.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val request = input.readLine() ?: return
        while (!input.readLine().isNullOrEmpty()) Unit // headers
        val parts = request.split(" ")
        val path = URLDecoder.decode(parts.getOrElse(1) { "/" }.substringBefore('?'), "UTF-8")
        val file = File(root, path).canonicalFile
        val out = client.getOutputStream()
        if (parts[0] != "GET" || !file.path.startsWith(root.canonicalPath) || !file.isFile) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
        } else {
            out.write("HTTP/1.1 200 OK\r\nContent-Length: ${file.length()}\r\nConnection: close\r\n\r\n".toByteArray())
            file.inputStream().use { it.copyTo(out) }
        }
        out.flush()
    }

    override fun close() = socket.close()
}
