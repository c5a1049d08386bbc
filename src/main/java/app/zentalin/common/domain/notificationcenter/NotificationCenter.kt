/*
 * Broadcasts app-wide notification messages through a shared flow. post emits them from a
 * background coroutine, and the latest message is replayed to each new collector until consumed
 * clears it, so a screen that subscribes late still receives it.
 */
package app.zentalin.common.domain.notificationcenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class NotificationCenter {

    private val scope = CoroutineScope(Dispatchers.Default)

    private val _notifications = MutableSharedFlow<NotificationMessage>(
        replay = 1,
        extraBufferCapacity = 64
    )
    val notifications: SharedFlow<NotificationMessage> =
        _notifications.asSharedFlow()

    fun post(notification: NotificationMessage) {
        // post returns at once; the emit waits in its own coroutine whenever the 64 extra buffer
        // slots are full and a collector lags.
        scope.launch {
            _notifications.emit(notification)
        }
    }

    fun consumed() {
        _notifications.resetReplayCache()
    }

    fun consumed(notification: NotificationMessage) {
        // Only clear the replayed value if it is the given notification
        if (_notifications.replayCache.contains(notification)) {
            consumed()
        }
    }
}
