// Stand-in for the device web API that DeviceInfo calls at api_url_base, which can't be had here.
// Written from the library's calls alone: it serves the search and report paths that the
// settings build, on a free port of 127.0.0.1, from a small device table of its own.
package dev.melvoro.androiddeviceinfo.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONException
import org.json.JSONObject
import java.io.Closeable
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

class DeviceApiStub : Closeable {
    // Image URL by manufacturer, model and codename; empty where the device has no picture
    private val images = mapOf(
        Triple("Google", "Pixel 6", "oriole") to "https://images.example/devices/google-pixel-6.png",
        Triple("Google", "Pixel 7", "panther") to "https://images.example/devices/google-pixel-7.png",
        Triple("samsung", "SM-S928U", "e3qsqw") to "",
    )
    val reports: MutableList<JSONObject> = Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}/api"

    init {
        server.createContext("/api/device-info/search-device/v2", ::search)
        server.createContext("/api/device-info/report-device-info", ::report)
        server.start()
    }

    private fun search(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val manufacturer = query["manufacturer"]
        val model = query["model"]
        val codename = query["codename"]
        if (manufacturer == null || model == null || codename == null) return respond(exchange, 400, "")
        val image = images[Triple(manufacturer, model, codename)] ?: return respond(exchange, 404, "")
        respond(exchange, 200, JSONObject().put("image", image).toString())
    }

    private fun report(exchange: HttpExchange) {
        val body = exchange.requestBody.bufferedReader().use { it.readText() }
        val json = try { JSONObject(body) } catch (e: JSONException) { null }
        if (json == null || listOf("deviceName", "manufacturer", "model", "codename").any { json.opt(it) !is String }) {
            return respond(exchange, 400, "")
        }
        reports += json
        respond(exchange, 200, "{}")
    }

    private fun respond(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() {
        server.stop(0)
    }
}
