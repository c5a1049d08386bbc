/*
 * Declares the suspending connection and message callbacks that websocket handlers implement.
 */
package app.zentalin.cloud.websocket

interface WebSocketHandler {

    suspend fun wsConnected()
    suspend fun wsHandleMessage(message: WebsocketMessage)

}
