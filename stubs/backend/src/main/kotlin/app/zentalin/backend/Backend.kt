/*
 * Stand-in for the app's backend (README, "Stand-ins"): a small working server for the app's REST calls below /api/
 * and its web socket /api/webSocket, on okhttp's MockWebServer, listening on 127.0.0.1. JSON as the app's Gson reads
 * and writes it; errors as the app reads them: status < 500 with {code, message}. Data in memory while it runs.
 * Start: mvn -q -pl stubs/backend compile exec:java -Dexec.args=PORT
 *
 * Routes are registered by path (Accounts.kt: accounts, tokens, devices, app config, purchase check; Sync.kt: cloud
 * sync; Sharing.kt: invites and shared calendars); a route marked authenticated gets the caller's account and device,
 * and a request without a valid access token gets 401.
 */
package app.zentalin.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** An answer the app reads as an error: [status] with the body {code, message}. */
class ApiError(val status: Int, val code: String, message: String) : Exception(message)

/** One request as a route sees it: its JSON body, the path's last segment, and on an authenticated route the caller. */
class Call(val request: RecordedRequest, val body: JsonObject, val lastSegment: String, private val caller: Device?, private val callerAccount: Account?) {
    /** The caller's device and account (authenticated routes only). */
    val device: Device get() = caller!!
    val account: Account get() = callerAccount!!

    fun string(name: String): String = optString(name) ?: throw ApiError(400, "bad.request", "$name is missing")

    fun optString(name: String): String? = body.get(name)?.takeUnless { it.isJsonNull }?.asString

    fun strings(name: String): List<String> = body.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
        ?: throw ApiError(400, "bad.request", "$name is missing")
}

class Backend(accessExpiresIn: Long = 3_600_000) {
    val store = Store(accessExpiresIn)
    val gson = Gson()
    private val routes = mutableMapOf<String, Route>()
    private val server = MockWebServer()

    private class Route(val authenticated: Boolean, val handle: (Call) -> Any)

    init {
        accountRoutes()
        syncRoutes()
        sharingRoutes()
    }

    /**
     * Serves "[method] /api/[path]" with [handle], whose result is sent as JSON (or as it is, if a MockResponse).
     * A path ending in "/{}" takes any last segment (Call.lastSegment).
     */
    fun route(method: String, path: String, authenticated: Boolean, handle: (Call) -> Any) {
        routes["$method $path"] = Route(authenticated, handle)
    }

    val url: String get() = "http://127.0.0.1:${server.port}"

    /** Listens on 127.0.0.1:[port] (0: a free port). */
    fun start(port: Int): Backend {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@Backend) {
                respond(request).also { log("${request.method} ${request.path} -> ${it.status}") }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        log("listening on $url (REST $url/api/, web socket ${url.replace("http", "ws")}/api/webSocket)")
        return this
    }

    fun shutdown() = server.shutdown()

    fun log(line: String) = println("[backend] $line")

    /** Tells [userId]'s subscribed devices but [exceptDevice] of a change: {"op": [op], [fields]}, as the app reads it. */
    fun tell(userId: String, op: String, vararg fields: Pair<String, Any>, exceptDevice: String? = null) =
        store.sockets.send(userId, gson.toJson(mapOf("op" to op, *fields)), exceptDevice)

    private fun respond(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.removePrefix("/api/")
        if (path == "webSocket") return MockResponse().withWebSocketUpgrade(SocketListener())
        return try {
            val route = routes["${request.method} $path"] ?: routes["${request.method} ${path.substringBeforeLast('/')}/{}"]
                ?: throw ApiError(404, "not.found", "No ${request.method} /api/$path here")
            val device = if (route.authenticated) authenticate(request) else null
            val text = request.body.readUtf8()
            val body = try {
                if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            } catch (e: RuntimeException) {
                throw ApiError(400, "bad.request", "The body is no JSON object")
            }
            val result = route.handle(Call(request, body, path.substringAfterLast('/'), device, device?.let { store.accounts[it.userId] }))
            result as? MockResponse ?: json(200, result)
        } catch (e: ApiError) {
            json(e.status, mapOf("code" to e.code, "message" to e.message))
        } catch (e: Exception) {
            log("${request.method} ${request.path} failed: $e")
            json(500, mapOf("code" to "server.error", "message" to e.toString()))
        }
    }

    /** The caller's device, if the access token (Authorization: Bearer), X-User-Id and X-Device-Id belong together and the token holds. */
    private fun authenticate(request: RecordedRequest): Device =
        store.deviceFor(request.getHeader("Authorization")?.removePrefix("Bearer "), request.getHeader("X-Device-Id"))
            ?.takeIf { it.userId == request.getHeader("X-User-Id") }
            ?: throw ApiError(401, "unauthorized", "The access token is missing, expired or not valid")

    private fun json(status: Int, body: Any) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    /** The app's web socket: {"op":"subscribe","deviceId","accessToken"} registers it for the device's user (Store.sockets). */
    private inner class SocketListener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(this@Backend) {
            val message = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
            val device = message?.takeIf { it.get("op")?.asString == "subscribe" }
                ?.let { store.deviceFor(it.get("accessToken")?.asString, it.get("deviceId")?.asString) }
            if (device == null) {
                webSocket.send("""{"op":"error","error":"unauthorized"}""")
            } else {
                store.sockets.add(device.userId, device.id, webSocket)
                webSocket.send("""{"op":"subscribed"}""")
            }
            Unit
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            synchronized(this@Backend) { store.sockets.remove(webSocket) }
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) =
            synchronized(this@Backend) { store.sockets.remove(webSocket) }
    }
}

/** Starts the server on the port given as the first argument (8080 if none) and runs until stopped. */
fun main(args: Array<String>) {
    Backend().start(args.firstOrNull()?.toInt() ?: 8080)
    Thread.currentThread().join()
}
