/*
 * Backend stand-in: a small in-memory replacement for the app's PHP API (the .../newadmin/api/
 * endpoints of ApiService), which can't be had here. It runs on 127.0.0.1 inside the test or start
 * JVM, keeps its data in memory and answers in the JSON shapes of com.lorlabex.network's classes.
 * It is not the real server.
 */
package com.lorlabex.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder

/** One parsed request: query, form, JSON and multipart text values in [fields], files in [files]. */
class StubRequest(val endpoint: String, val fields: Map<String, String>, val files: Map<String, StubFile>, val json: JsonObject?) {
    operator fun get(name: String): String? = fields[name]
    fun int(name: String): Int? = fields[name]?.toIntOrNull()
}

class StubFile(val fileName: String, val contentType: String?, val bytes: ByteArray)

/** An answer with another status than 200. */
class StubResponse(val code: Int, val body: Any?)

/**
 * The server, one per JVM class loader. start() is idempotent and points the app's ApiClient at it
 * through the lorlabex.api.url system property; reset() empties the store between tests.
 */
object Backend {
    private val gson = Gson()
    private var server: MockWebServer? = null
    var store = StubStore()
        private set

    private val routes: Map<String, (StubRequest) -> Any?> =
        authRoutes() + productRoutes() + profileRoutes() + homeRoutes() + walletRoutes() +
            leadFormRoutes() + leadRoutes() + homeLoanRoutes()

    /** The API base URL, ending in /newadmin/api/. */
    val baseUrl: String get() = start()

    @Synchronized
    fun start(): String {
        val running = server ?: MockWebServer().also {
            it.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
            }
            it.start(InetAddress.getByName("127.0.0.1"), 0)
            server = it
        }
        val url = running.url("/newadmin/api/").toString()
        System.setProperty("lorlabex.api.url", url)
        return url
    }

    @Synchronized
    fun reset() {
        store = StubStore()
    }

    /** Where an uploaded file is served from. */
    fun fileUrl(path: String): String = start() + "files/" + path

    private fun handle(request: RecordedRequest): MockResponse = synchronized(this) {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val endpoint = url.encodedPath.substringAfter("/newadmin/api/")
        if (endpoint.startsWith("files/")) {
            val file = store.files[endpoint.removePrefix("files/")] ?: return MockResponse().setResponseCode(404)
            return MockResponse().setHeader("Content-Type", file.contentType ?: "application/octet-stream")
                .setBody(okio.Buffer().write(file.bytes))
        }
        val route = routes[endpoint] ?: return MockResponse().setResponseCode(404).setBody("{\"status\":false,\"message\":\"Unknown endpoint\"}")
        val answer = try {
            route(parse(endpoint, request))
        } catch (e: IllegalArgumentException) {
            StubResponse(400, mapOf("status" to false, "message" to e.message))
        }
        val code = (answer as? StubResponse)?.code ?: 200
        val body = if (answer is StubResponse) answer.body else answer
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
    }

    private fun parse(endpoint: String, request: RecordedRequest): StubRequest {
        val fields = mutableMapOf<String, String>()
        val files = mutableMapOf<String, StubFile>()
        var json: JsonObject? = null
        val url = request.requestUrl!!
        for (name in url.queryParameterNames) url.queryParameter(name)?.let { fields[name] = it }
        val type = request.getHeader("Content-Type") ?: ""
        when {
            type.startsWith("application/json") -> {
                json = JsonParser.parseString(request.body.readUtf8()).asJsonObject
                for ((k, v) in json.entrySet()) if (v.isJsonPrimitive) fields[k] = v.asString
            }
            type.startsWith("application/x-www-form-urlencoded") ->
                request.body.readUtf8().split('&').filter { it.isNotEmpty() }.forEach {
                    fields[decode(it.substringBefore('='))] = decode(it.substringAfter('=', ""))
                }
            type.startsWith("multipart/") -> {
                val boundary = type.substringAfter("boundary=").trim('"')
                MultipartReader(request.body, boundary).use { reader ->
                    while (true) {
                        val part = reader.nextPart() ?: break
                        val disposition = part.headers["Content-Disposition"] ?: continue
                        val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                        val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                        if (fileName != null) {
                            files[name] = StubFile(fileName, part.headers["Content-Type"], part.body.readByteArray())
                        } else {
                            fields[name] = part.body.readUtf8()
                        }
                    }
                }
            }
        }
        return StubRequest(endpoint, fields, files, json)
    }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
}

/** Throws the 400 answer {"status":false,"message":...} when a required value is missing. */
fun StubRequest.require(name: String): String =
    fields[name]?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("$name is required")

fun fail(message: String) = mapOf("status" to false, "message" to message)
