/*
 * Keeps a realtime WebSocket to the sync server open, subscribes this device on it, and starts
 * cloud syncs when the server reports changes. registerLiveQuery watches the default network. When
 * a network becomes available, it requests a sync and then calls reconnect, which looks up the
 * device id and opens a socket whose listener sends a subscribe message once the socket is open.
 * Incoming text goes through websocketDidReceiveMessage, where change and subscribed replies
 * launch syncs on an IO coroutine scope. The flags isConnected, isSubscribed, autoReconnect and
 * shouldSyncOnReconnect are shared by the socket listener, the network callback and the
 * main-thread retry timer.
 */
package app.zentalin.cloud

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import app.zentalin.cloud.domain.CloudSyncRepository
import app.zentalin.cloud.domain.CloudSyncService
import app.zentalin.common.data.rest.TokenManager
import app.zentalin.common.utils.Log
import app.zentalin.devtools.DevSettingsPreferences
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
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * Web socket to support realtime updates
 */
class WebSocketClient(
    val context: Context,
    private val cloudSyncRepository: CloudSyncRepository,
    private val cloudSyncService: CloudSyncService,
    private val tokenManager: TokenManager
) {

    private val devSettingsPreferences = DevSettingsPreferences.get(context)
    private val serverUrlProvider = ServerUriProvider(devSettingsPreferences)

    /**
     * One Gson shape serves messages in both directions. Fields left null are dropped by Gson's
     * default serialization, so the subscribe message carries only op, deviceId and accessToken.
     */
    private data class WebsocketMessage(
        val op: String,
        val deviceId: String? = null,
        val accessToken: String? = null,
        val clientId: String? = null,
        val error: String? = null,
        val code: Int? = null,
        val lastChange: String? = null
    )

    /**
     * The op strings are compared against the parsed message.op. Any other op value lands in the
     * unknown-message branch.
     */
    private enum class WebsocketOp(val op: String) {
        CHANGE("change"),
        SUBSCRIBE("subscribe"),
        SUBSCRIBED("subscribed"),
        UNSUBSCRIBE("unsubscribe"),
        UNSUBSCRIBED("unsubscribed"),
        ERROR("error")
    }

    var deviceId: String? = null
    var webSocket: WebSocket? = null
    var isConnected = false
    var isSubscribed = false
    /**
     * Set by the retry timer so that the next subscribed reply syncs whatever lastChange says,
     * because changes may have been missed while the socket was down. It is cleared after every
     * subscribed reply.
     */
    var shouldSyncOnReconnect = false
    /**
     * Cleared by network loss, an unauthorized error and disconnectLiveQuery. Only reconnect sets
     * it back to true.
     */
    var autoReconnect = true
    /**
     * Parses both the local lastSyncDate and the server's lastChange, with milliseconds and a
     * literal Z read as UTC.
     */
    val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * A read timeout of zero disables OkHttp's read timeout, so a socket that stays quiet between
     * server messages is not dropped.
     */
    private val client = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val defaultListener: WebSocketListener = object : WebSocketListener() {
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

        // Answering with close code 1000 completes the close handshake, which lets onClosed fire.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Accept a pending close request
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            // Connection fully closed
            Log.d("Connection closed: $reason")
            // reconnect replaces the webSocket field, so a late close of an older socket must not
            // clear the flags of the current one.
            if (webSocket == this@WebSocketClient.webSocket) {
                isConnected = false
                isSubscribed = false
            }
        }

        // Every transport failure goes to websocketDidDisconnect, which may schedule a retry.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.e("WebSocket onFailure: ${t.message}", t)
            websocketDidDisconnect()
        }
    }

    fun websocketDidDisconnect() {
        isConnected = false
        isSubscribed = false
        // The delayed block checks autoReconnect again, because network loss, an unauthorized
        // error or disconnectLiveQuery may clear it during the 3-second wait.
        if (autoReconnect) {
            // Try to reconnect after 3 seconds
            Handler(Looper.getMainLooper()).postDelayed({
                if (autoReconnect) {
                    shouldSyncOnReconnect = true
                    reconnect()
                }
            }, 3000)
        }
        Log.d("WebSocket did disconnect.")
    }

    fun websocketDidConnect(webSocket: WebSocket) {
        isConnected = true
        Log.d("WebSocket is connected")
        // Without a valid token, no subscribe is sent: the socket stays open but unsubscribed, and
        // no change messages trigger syncs.
        if (!tokenManager.isAccessTokenExpired()) {
            webSocket.send(subscribeMessage())
        } else {
            Log.d("WebSocket access token expired - can't subscribe")
        }
    }

    // region connection

    @Synchronized
    fun reconnect() {
        // Any previous socket is closed and its flags reset first. autoReconnect is then set so
        // that a failure of this new socket schedules retries.
        disconnect()
        autoReconnect = true
        // Blocks the calling thread until the repository returns the device id.
        deviceId = runBlocking { cloudSyncRepository.getDeviceId() }
        val websocketUrl = "${serverUrlProvider.get().replace("https", "wss").replace("http", "ws")}/api/webSocket"
        // With no device id, no socket is opened and webSocket stays null.
        deviceId?.let {
            val request = Request.Builder().url(websocketUrl).build()
            webSocket = client.newWebSocket(request, defaultListener)
            Log.d("WebSocket connection initiated")
        }
    }

    fun disconnect() {
        // Normal closure code. Because the field is nulled straight away, the later onClosed for
        // this socket fails the identity check and leaves the flags alone.
        webSocket?.close(1000, "Client disconnect")
        webSocket = null
        isConnected = false
        isSubscribed = false
        Log.d("WebSocket disconnected")
    }

    // endregion

    // region subscription

    fun registerLiveQuery() {
        Log.d("registerLiveQuery")
        // If cloud sync is disabled, no network callback is registered, so nothing ever connects.
        val cloudSyncEnabled = runBlocking { cloudSyncRepository.isCloudSyncEnabled() }
        if (cloudSyncEnabled) {
            // Wait for reachability first
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    Log.d("Network reachable")
                    // Runs requestSync before reconnect within the same IO coroutine.
                    coroutineScope.launch {
                        cloudSyncService.requestSync(true, true)
                        reconnect()
                    }
                }

                override fun onLost(network: Network) {
                    Log.d("Network unreachable")
                    // Turning autoReconnect off stops the dropped connection's failure from
                    // starting 3-second retries. The next onAvailable turns it back on through
                    // reconnect.
                    autoReconnect = false
                    disconnect()
                }

                override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {}
            }
            connectivityManager.registerDefaultNetworkCallback(networkCallback!!)
        }
    }

    fun disconnectLiveQuery() {
        Log.d("disconnectLiveQuery")
        // Disconnect from websocket
        networkCallback?.let {
            connectivityManager.unregisterNetworkCallback(it)
        }
        autoReconnect = false
        // When subscribed, an unsubscribe is sent and the socket stays open until the server's
        // unsubscribed reply calls disconnect. Otherwise the socket closes immediately.
        if (isSubscribed) {
            webSocket?.send(jsonString(WebsocketMessage(WebsocketOp.UNSUBSCRIBE.op)))
        } else {
            disconnect()
        }
    }

    // endregion

    // region changes

    private fun changeSync() {
        // Fire-and-forget. The SupervisorJob keeps one failed sync from cancelling the scope for
        // later syncs.
        coroutineScope.launch {
            cloudSyncService.requestSync(false, true)
        }
    }

    // endregion

    // MARK: Realtime message handling

    fun websocketDidReceiveMessage(text: String) {
        Log.d("WebSocket received text: $text")
        try {
            // Only JsonSyntaxException is caught, so malformed JSON is logged and ignored.
            val message = Gson().fromJson(text, WebsocketMessage::class.java)
            when (message.op) {
                WebsocketOp.CHANGE.op -> {
                    // Realtime database did change on server -> fetch everything
                    changeSync()
                }
                WebsocketOp.SUBSCRIBED.op -> {
                    // Subscribed
                    isSubscribed = true
                    // Syncs after a timer-driven reconnect, or when the server's lastChange is at
                    // or after the local last sync.
                    if (shouldSyncOnReconnect || hasChangedSinceLastSync(message.lastChange)) {
                        changeSync()
                    }
                    shouldSyncOnReconnect = false
                }
                WebsocketOp.UNSUBSCRIBED.op -> {
                    // Unsubscribed
                    isSubscribed = false
                    disconnect()
                }
                WebsocketOp.ERROR.op -> {
                    // An unauthorized error stops further automatic reconnects. Other errors are
                    // only logged.
                    if (message.error == "unauthorized") {
                        autoReconnect = false
                    }
                    Log.e("WebSocket error message: $text")
                }
                else -> {
                    Log.w("WebSocket unknown message: $text")
                }
            }
        } catch (e: JsonSyntaxException) {
            Log.e("WebSocket invalid message: ${e.localizedMessage}", e)
        }
    }

    fun sendMessage(message: String): Boolean {
        // Returns false when there is no socket or OkHttp refuses the message.
        val sent = webSocket?.send(message) ?: false
        if (!sent) {
            Log.w("Failed to send message: $message")
        }
        return sent
    }

    private fun jsonString(message: WebsocketMessage): String {
        return Gson().toJson(message)
    }

    private fun subscribeMessage(): String {
        return jsonString(
            WebsocketMessage(
                op = WebsocketOp.SUBSCRIBE.op,
                deviceId = deviceId ?: "",
                accessToken = tokenManager.accessToken ?: ""
            )
        )
    }


    /**
     * Returns false when the server gave no lastChange or either date fails to parse, and true
     * when there is no local sync date. Otherwise it compares the two: if lastChange equals
     * lastSyncDate exactly, the result is true because the check uses >=.
     */
    private fun hasChangedSinceLastSync(lastServerChange: String?): Boolean {
        lastServerChange ?: return false

        val syncInfo = runBlocking { cloudSyncRepository.getSyncInfo() }
        val localLastSync = syncInfo?.lastSyncDate
        if (localLastSync == null) {
            Log.d("WebSocket no local sync date found -> sync again")
            return true
        }
        val lastSyncDate = try { dateFormatter.parse(localLastSync) } catch (e: ParseException) { null }
        val lastChangeDate = try { dateFormatter.parse(lastServerChange) } catch (e: ParseException) { null }
        if (lastSyncDate == null || lastChangeDate == null) {
            Log.w("WebSocket invalid date, lastSyncDate: $localLastSync lastChangeDate: $lastServerChange")
            return false
        }
        val changedSinceLastSync = lastChangeDate >= lastSyncDate
        if (changedSinceLastSync) {
            Log.d("WebSocket server data changed since last sync call -> sync again")
        }
        return changedSinceLastSync
    }

}
