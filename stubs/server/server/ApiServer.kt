// Stand-in for the app's API server: answers each path from the data folder it holds (JSON replies, files, folders as zip bundles).
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * `/<name>` answers with `<data>/<name>.json` (any method), a file `<data>/<name>`, or the folder
 * `<data>/<name>` zipped (as `application/zip`). `{server}` in a JSON reply becomes this server's address. Each request
 * is kept in [requests] as "METHOD /path?query body" and its headers in [headers].
 */
class ApiServer(private val data: File, port: Int = 0) {
    private val types = mapOf("png" to "image/png", "html" to "text/html")
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val requests = mutableListOf<String>()
    val headers = mutableListOf<Map<String, String>>()
    val url get() = "http://localhost:${http.address.port}"

    init {
        http.createContext("/") { handle(it) }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        val name = ex.requestURI.path.trim('/')
        synchronized(requests) {
            requests += "${ex.requestMethod} ${ex.requestURI} ${ex.requestBody.readBytes().decodeToString()}".trim()
            headers += ex.requestHeaders.mapValues { it.value.joinToString() }
        }
        val json = File(data, "$name.json")
        val file = File(data, name)
        val (type, body) = when {
            json.isFile -> "application/json" to newer(name, json.readText().replace("{server}", url), ex).toByteArray()
            file.isDirectory -> "application/zip" to zip(file)
            file.isFile -> types.getOrDefault(file.extension, "application/octet-stream") to file.readBytes()
            else -> null to "{\"error_code\":404,\"message\":\"no $name\"}".toByteArray()
        }
        ex.responseHeaders.add("Content-Type", type ?: "application/json")
        ex.sendResponseHeaders(if (type == null) 404 else 200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    /** `init` leaves out the bundles whose version the app already has (X-APP-CONFIG-/NEWS-/THEME-VERSION). */
    private fun newer(name: String, reply: String, ex: HttpExchange): String {
        if (name != "init") return reply
        val json = JsonParser.parseString(reply).asJsonObject
        mapOf("configs" to "X-APP-CONFIG-VERSION", "news" to "X-APP-NEWS-VERSION", "theme" to "X-APP-THEME-VERSION").forEach { (key, header) ->
            if ((json.get(key) as? JsonObject)?.get("version")?.asString == ex.requestHeaders.getFirst(header)) json.remove(key)
        }
        return json.toString()
    }

    private fun zip(dir: File): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            dir.walkTopDown().filter { it.isFile }.forEach {
                zip.putNextEntry(ZipEntry(it.relativeTo(dir).path))
                zip.write(it.readBytes())
                zip.closeEntry()
            }
        }
        return out.toByteArray()
    }
}

/** Serves stubs/server/data (or the folder given) on port 8808 (or the one given). */
fun main(args: Array<String>) {
    val server = ApiServer(File(args.getOrElse(0) { "stubs/server/data" }), args.getOrElse(1) { "8808" }.toInt()).start()
    println("API server stand-in at ${server.url}")
}
