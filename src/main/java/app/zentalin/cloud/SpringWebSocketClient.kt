/*
 * Keeps a single WebSocket to the sync server, subscribes this device with its access token once
 * the socket opens, and requests a cloud sync when the server reports changes. Control runs from
 * reconnect through the OkHttp listener callbacks into websocketDidConnect,
 * websocketDidReceiveMessage and websocketDidDisconnect, which share the isConnected,
 * isSubscribed, autoReconnect and shouldSyncOnReconnect flags. A failure schedules a reconnect
 * after three seconds unless autoReconnect has been cleared by a network loss, an unauthorized
 * error or disconnectLiveQuery. registerLiveQuery ties the socket to the default network, so
 * regaining a network syncs and reconnects.
 */
package app.zentalin.cloud

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper

import app.zentalin.db.RealmDatabase
import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.rest.TokenManager
import app.zentalin.util.Log
import app.zentalin.util.SingletonHolder

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

/**
 * The constructor is private, so instances come only from the companion's get(context).
 */
class SpringWebSocketClient private constructor(val context: Context) {
    private val devSettingsPreferences = DevSettingsPreferences.get(context)
    private val serverUrlProvider = ServerUriProvider(devSettingsPreferences)
    var isConnected: Boolean = false
    var isSubscribed: Boolean = false
    var webSocket: WebSocket? = null
    var autoReconnect: Boolean = true
    var shouldSyncOnReconnect = false
    /**
     * The trailing Z is a literal in the pattern, so the UTC zone set in init is what makes parsed
     * times correct; hasChangedSinceLastSync uses this shared instance for both local and server
     * timestamps.
     */
    val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    var deviceId: String? = null

    companion object : SingletonHolder<SpringWebSocketClient, Context>(::SpringWebSocketClient)

    init {
        dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * A read timeout of 0 disables it, so an idle socket that is only waiting for server pushes is
     * not dropped.
     */
    private val client = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    private fun changeSync() {
        val sync = SpringCloudService.get(context)
        sync.requestSync(false, true)
    }

    // Define a listener to handle WebSocket events
    private val defaultListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Log.d("Connection opened")
            websocketDidConnect(webSocket)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            websocketDidReceiveMessage(text)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            Log.d("Received binary message: $bytes")
        }

        // Answers a server-initiated close with the normal code 1000, which completes the close
        // handshake so onClosed follows.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Log.d("Connection closed: $reason")
            // Only the current socket clears the flags; a replaced socket that finishes closing
            // late must not mark the new connection as down.
            if (webSocket == this@SpringWebSocketClient.webSocket) {
                isConnected = false
                isSubscribed = false
            }
        }

        // Routes every failure, including a failed handshake, to websocketDidDisconnect, which may
        // schedule a retry.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.e("WebSocket onFailure: " + t.message, t)
            websocketDidDisconnect()
        }
    }

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Returns true when there is no local sync date, or when both dates parse and the server
     * change is at or after the last sync, e.g. last sync 10:00:00.000Z and change 10:00:00.000Z
     * compare equal and give true. A null or unparsable date gives false.
     */
    private fun hasChangedSinceLastSync(lastServerChange: String?): Boolean {
        // get date of last change
        if (lastServerChange != null) {
            // check local last sync date
            val lastSyncDateString = RealmDatabase(context).lastSynced()
            if (lastSyncDateString == null) { // should not happen
                // server should have newer data -> sync
                Log.d("WebSocket no local sync date found -> sync again")
                return true
            }
            val lastSyncDate = try { dateFormatter.parse(lastSyncDateString) } catch (e: ParseException) { null }
            val lastChangeDate = try { dateFormatter.parse(lastServerChange) } catch (e: ParseException) { null }

            if (lastSyncDate != null && lastChangeDate != null) {
                if (lastChangeDate.compareTo(lastSyncDate) >= 0) {
                    Log.d("WebSocket server data changed since last sync call -> sync again")
                    return true
                }
            } else {
                Log.w("WebSocket invalid date, lastSyncDate: $lastSyncDateString lastChangeDate: $lastServerChange")
            }
        }
        return false
    }

    /**
     * Used for both directions; Gson leaves fields that are missing from the incoming JSON as
     * null, and op is compared against the WebsocketOp strings.
     */
    private data class WebsocketMessage(
        val op: String,
        val deviceId: String? = null,
        val accessToken: String? = null,
        val clientId: String? = null,
        val error: String? = null,
        val code: Int? = null,
        val lastChange: String? = null, // timestamp of latest changes
    )

    private enum class WebsocketOp(val op: String) {
        CHANGE("change"),
        SUBSCRIBE("subscribe"),
        SUBSCRIBED("subscribed"),
        UNSUBSCRIBE("unsubscribe"),
        UNSUBSCRIBED("unsubscribed"),
        ERROR("error"),
    }

    /**
     * Synchronized so the network coroutine and the main-looper retry cannot interleave closing
     * the old socket with opening a new one. The device id is re-read each time; without one, no
     * socket is created and all flags stay cleared.
     */
    @Synchronized
    fun reconnect() {
        disconnect() // close before reconnecting
        this.autoReconnect = true // enable auto reconnect

        // read device id from local sync info
        val syncInfo = RealmDatabase(context).getSyncInfo()
        val device = syncInfo?.device()
        this.deviceId = device?.deviceId()

        // create websocket connection
        val serverUrl = serverUrlProvider.get().replace("https", "wss").replace("http", "ws") + "/api/webSocket"

        deviceId?.let {
            val request = Request.Builder().url(serverUrl).build()
            webSocket = client.newWebSocket(request, defaultListener)
            Log.d("WebSocket connection initiated")
        }
    }

    /**
     * autoReconnect is checked again inside the delayed block because onLost or
     * disconnectLiveQuery may clear it during the three seconds.
     */
    fun websocketDidDisconnect() {
        this.isConnected = false
        this.isSubscribed = false
        if (this.autoReconnect) {
            // try to reconnect after 3 seconds
            Handler(Looper.getMainLooper()).postDelayed({
                // check again as state may be already changed
                if (this.autoReconnect) {
                    // Forces a sync on the next SUBSCRIBED reply, because changes pushed while the
                    // socket was down were never received.
                    this.shouldSyncOnReconnect = true
                    this.reconnect()
                }
            }, 3000)
        }
        Log.d("WebSocket did disconnect.")
    }

    /**
     * Leaves autoReconnect untouched; since webSocket is set to null, the later onClosed for the
     * old socket no longer matches and cannot affect a newer one.
     */
    fun disconnect() {
        webSocket?.close(1000, "Client disconnect")
        webSocket = null
        isConnected = false
        isSubscribed = false
        Log.d("WebSocket disconnected")
    }

    /**
     * With an expired token the socket stays connected but unsubscribed, and nothing here retries
     * the subscription.
     */
    fun websocketDidConnect(webSocket: WebSocket) {
        this@SpringWebSocketClient.isConnected = true
        Log.d("WebSocket is connected")
        val tm = TokenManager(context)
        if (!tm.isAccessTokenExpired()) {
            val subscribeMessage = subscribeMessage()
            webSocket.send(subscribeMessage)
        } else {
            Log.d("WebSocket access token expired - can't subscribe")
        }
    }

    /**
     * Watches the default network while cloud sync is enabled: syncs and reconnects the WebSocket
     * when the network becomes available and disconnects the live query when it is lost.
     */
    fun registerLiveQuery() {
        if (SpringCloudService.get(context).isCloudSyncEnabled()) {
            // register network change -> disconnect/reconnect when internet changes
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    Log.d("Network reachable")
                    // network available for use

                    val serviceScope = coroutineScope
                    // Runs on the IO scope, requesting a background sync before the socket is
                    // rebuilt.
                    serviceScope.launch {
                        val sync = SpringCloudService.get(context)
                        sync.requestSyncInBackground(true, true)
                        reconnect()
                    }
                }

                override fun onLost(network: Network) {
                    Log.d("Network unreachable")
                    // lost network connection
                    autoReconnect = false
                    disconnect()
                }

                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities,
                ) { // default no-op
                }
            }
            // Android calls onAvailable right away if a default network already exists, so
            // registering also starts the first connection.
            connectivityManager.registerDefaultNetworkCallback(networkCallback!!)
        }
    }

    /**
     * When subscribed, only an unsubscribe is sent; the socket is closed later when the
     * UNSUBSCRIBED reply reaches disconnect.
     */
    fun disconnectLiveQuery() {
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        autoReconnect = false
        if (isSubscribed) {
            val message = WebsocketMessage(op = WebsocketOp.UNSUBSCRIBE.op)
            webSocket?.send(jsonString(message))
        } else {
            disconnect()
        }
    }

    /**
     * Unknown ops and malformed JSON are only logged and leave all state unchanged.
     */
    fun websocketDidReceiveMessage(text: String) {
        Log.d("WebSocket received text: $text")
        try {
            val gson = Gson()
            val message = gson.fromJson(text, WebsocketMessage::class.java)

            if (message.op == WebsocketOp.CHANGE.op) {
                changeSync()
            } else if (message.op == WebsocketOp.SUBSCRIBED.op) {
                isSubscribed = true
                // Syncs after a failure-driven reconnect, or when the server's lastChange is not
                // older than the last local sync.
                if (shouldSyncOnReconnect || hasChangedSinceLastSync(message.lastChange)) {
                    changeSync()
                }
                shouldSyncOnReconnect = false
            } else if (message.op == WebsocketOp.UNSUBSCRIBED.op) {
                isSubscribed = false
                disconnect()
            } else if (message.op == WebsocketOp.ERROR.op) {
                if (message.error == "unauthorized") {
                    // Stops future failures from scheduling reconnects after the server rejects
                    // the token.
                    autoReconnect = false
                }
                Log.e("WebSocket error message: $text")
            } else {
                Log.w("WebSocket unknown message: $text")
            }
        } catch (e: JsonSyntaxException) {
            Log.e("WebSocket invalid message: " + e.localizedMessage, e)
        }
    }

    private fun jsonString(message: WebsocketMessage): String {
        val gson = Gson()
        return gson.toJson(message)
    }

    /**
     * Returns false when there is no socket or OkHttp refuses the message, for example because the
     * socket is closing.
     */
    fun sendMessage(message: String): Boolean {
        val ok = webSocket?.send(message) ?: false
        if (!ok) {
            Log.w("Failed to send message: $message")
        }
        return ok
    }

    /**
     * Null id or token become empty strings so both fields still appear in the JSON, since Gson
     * omits null fields by default.
     */
    private fun subscribeMessage(): String {
        val accessToken = TokenManager(context).getAccessToken()
        val message = WebsocketMessage(
            op = WebsocketOp.SUBSCRIBE.op,
            deviceId = deviceId ?: "",
            accessToken = accessToken ?: "",
        )

        return jsonString(message)
    }
}
