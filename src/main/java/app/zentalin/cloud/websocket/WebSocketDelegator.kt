/*
 * Keeps one OkHttp WebSocket open to the server's /api/webSocket path, subscribes on it with the
 * stored access token, and passes incoming messages to a list of handlers. registerLiveQuery
 * starts the flow with a default-network callback that calls reconnect whenever a network becomes
 * available. reconnect replaces the socket, and the socket's listener events drive
 * websocketDidConnect, websocketDidReceiveMessage and websocketDidDisconnect. The socket
 * reference, the flags and autoReconnect are read and written by listener callbacks, IO-dispatcher
 * coroutines and the public methods. disconnectLiveQuery turns retries off and closes the socket.
 */
package app.zentalin.cloud.websocket

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import app.zentalin.cloud.RefreshToken
import app.zentalin.cloud.ServerUriProvider
import app.zentalin.cloud.handleNetworkError
import app.zentalin.common.data.rest.TokenManager
import app.zentalin.common.utils.Log
import app.zentalin.user.data.rest.AuthenticationFailedException
import app.zentalin.user.domain.UserRepository
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class WebSocketDelegator(val context: Context,
                         private val userRepository: UserRepository,
                         private val tokenManager: TokenManager,
                         private val handlers: List<WebSocketHandler>,
                         private val refreshToken: RefreshToken,
                         private val serverUriProvider: ServerUriProvider) {
    /**
     * The current socket. Only reconnect sets it, and disconnect and websocketDidDisconnect clear
     * it. Listener callbacks compare against it by identity to ignore events from stale sockets.
     */
    private var webSocket: WebSocket? = null
    // A read timeout of 0 keeps the long-lived socket open without timing out
    private val client = OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build()
    /**
     * Set true only when the server answers with a SUBSCRIBED message, and cleared whenever the
     * socket is dropped.
     */
    private var isSubscribed = false
    private var isConnected = false
    /**
     * SupervisorJob keeps one failing handler or refresh coroutine from cancelling its siblings in
     * this scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * True once handlers were told wsConnected through the fallback or a data message was
     * forwarded. registerLiveQuery resets it.
     */
    private var didWsConnectedCall = false
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Cleared by disconnectLiveQuery or an AuthenticationFailedException, and set again by
     * reconnect. Every delayed retry checks it.
     */
    private var autoReconnect = true

    // Notifies the handlers once even if the socket never connected
    private fun executeFallbackWsConnectedCall() {
        if (!didWsConnectedCall) {
            didWsConnectedCall = true
            handlers.forEach { handler ->
                coroutineScope.launch {
                    handler.wsConnected()
                }
            }
        }
    }

    /**
     * One listener object serves every socket that reconnect creates, so callbacks must check
     * which socket they belong to.
     */
    private val defaultListener: WebSocketListener = object : WebSocketListener() {

        override fun onOpen(webSocket: WebSocket, response: Response) {
            Log.d("Connection opened")
            // The socket is stored when it is created, so one that was closed or replaced while
            // still connecting is not taken up here, but closed.
            if (this@WebSocketDelegator.webSocket !== webSocket) {
                webSocket.close(1000, null)
                return
            }
            websocketDidConnect()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            websocketDidReceiveMessage(text)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            Log.d("Received binary message: $bytes")
        }

        // Answers the peer's close frame with a normal closure so the handshake completes and
        // onClosed follows.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Log.d("Connection closed: $reason")
            // A close by the server, for example in a restart, reconnects as a failure does. A
            // socket closed by disconnect or replaced is no longer current.
            if (this@WebSocketDelegator.webSocket === webSocket) {
                websocketDidDisconnect()
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.e("WebSocket onFailure: ${t.message}", t)
            // The failure of a socket that a newer one replaced leaves the current one and its
            // retries as they are.
            if (this@WebSocketDelegator.webSocket.let { it != null && it !== webSocket }) {
                return
            }
            executeFallbackWsConnectedCall()
            websocketDidDisconnect()
        }
    }

    /**
     * Clearing webSocket here means later events from the dead socket fail the identity checks
     * above.
     */
    fun websocketDidDisconnect() {
        isConnected = false
        isSubscribed = false
        webSocket = null
        if (autoReconnect) {
            coroutineScope.launch {
                delay(3000)
                // Checked again after the 3000 ms wait, so a disconnectLiveQuery during the wait
                // cancels the retry.
                if (autoReconnect) {
                    reconnect()
                }
            }
        }
        Log.d("WebSocket did disconnect.")
    }

    /**
     * With a valid token the subscribe goes out at once. Otherwise the token is refreshed first,
     * and handleRefreshTokenErrors sends the subscribe on success.
     */
    fun websocketDidConnect() {
        isConnected = true
        coroutineScope.launch {
            if (!tokenManager.isAccessTokenExpired()) {
                webSocket?.send(subscribeMessage())
            } else {
                val refreshTokenResult = refreshToken.invoke()
                handleRefreshTokenErrors(refreshTokenResult)
            }
        }
    }

    fun reconnect() {
        // Closes any current socket first, also one still connecting, so that only one is held.
        // Calling this also turns automatic retries back on.
        disconnect()
        autoReconnect = true
        val baseUrl = serverUriProvider.get().replace("https", "wss").replace("http", "ws")
        val path = "$baseUrl/api/webSocket"
        val request = Request.Builder().url(path).build()
        // newWebSocket returns at once. The connection is made asynchronously and reported through
        // defaultListener.
        webSocket = client.newWebSocket(request, defaultListener)
        Log.d("WebSocket connection initiated")
    }

    fun disconnect() {
        webSocket?.close(1000, "Client disconnect")
        // Cleared right after close, so the resulting onClosed no longer matches the current
        // socket and does not schedule a retry.
        webSocket = null
        isConnected = false
        isSubscribed = false
        Log.d("WebSocket disconnected")
    }

    fun registerLiveQuery() {
        Log.d("registerLiveQuery")
        coroutineScope.launch {
            // Without an account no callback is registered, so no connection is ever made.
            if (userRepository.hasAccount()) {
                didWsConnectedCall = false
                networkCallback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        coroutineScope.launch {
                            reconnect()
                        }
                    }
                }
                // If a default network already exists, Android calls onAvailable soon after
                // registration, which opens the first connection.
                connectivityManager.registerDefaultNetworkCallback(networkCallback!!)
            }
        }
    }

    fun disconnectLiveQuery() {
        Log.d("disconnectLiveQuery")
        networkCallback?.let {
            connectivityManager.unregisterNetworkCallback(it)
        }
        autoReconnect = false
        disconnect()
    }

    fun websocketDidReceiveMessage(text: String) {
        Log.d("WebSocket received text: $text")
        try {
            // Malformed JSON throws JsonSyntaxException, which is caught below, and the message is
            // dropped.
            val message = Gson().fromJson(text, WebsocketMessage::class.java)
            // Three cases. SUBSCRIBED notifies every handler. An ERROR whose error is
            // "unauthorized" refreshes the token and resubscribes, and other errors are ignored.
            // Any other op is forwarded to each handler.
            if (message.op == WebsocketOp.SUBSCRIBED.op) {
                isSubscribed = true
                handlers.forEach { handler ->
                    coroutineScope.launch {
                        handler.wsConnected()
                    }
                }
            } else if (message.op == WebsocketOp.ERROR.op) {
                val error = message.error
                if (error == "unauthorized") {
                    coroutineScope.launch {
                        val refreshTokenResult = refreshToken.invoke()
                        handleRefreshTokenErrors(refreshTokenResult)
                    }
                }
            } else {
                handlers.forEach { handler ->
                    coroutineScope.launch {
                        handler.wsHandleMessage(message)
                    }
                    // Set inside the loop, so with an empty handler list the flag stays unchanged.
                    didWsConnectedCall = true
                }
            }
        } catch (e: JsonSyntaxException) {
            Log.e("WebSocket invalid message: ${e.localizedMessage}", e)
        }
    }

    private fun subscribeMessage(): String {
        val token = tokenManager.accessToken
        val deviceId = tokenManager.deviceId
        // Serialized with Gson from the SUBSCRIBE op, the device id and the current access token.
        // The token is read fresh on each call, so a refreshed one is used.
        val subscribeMessage = WebsocketMessage(WebsocketOp.SUBSCRIBE.op, deviceId, token ?: "")
        return Gson().toJson(subscribeMessage)
    }

    /**
     * On success the subscribe goes to whatever socket is current. If none is current, nothing is
     * sent.
     */
    private fun handleRefreshTokenErrors(refreshTokenResult: Result<String>) {
        refreshTokenResult.onSuccess {
            webSocket?.send(subscribeMessage())
        }
        refreshTokenResult.onFailure {
            if (it is AuthenticationFailedException) {
                // A failed authentication stops retries. Any other refresh failure is retried
                // after 3 seconds, unless disconnectLiveQuery turned retries off during the wait.
                autoReconnect = false
                context.handleNetworkError(it)
            }
            // Drops the socket, so the delayed reconnect below opens a fresh one that subscribes
            // again on open.
            disconnect()

            coroutineScope.launch {
                delay(3000)
                if (autoReconnect) {
                    reconnect()
                }
            }
        }
    }

}
