package app.zentalin.ui.messagebus

import kotlin.reflect.KClass
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Central bus for posting notification messages and observing them by type.
 */
class NotificationCenter {

    /**
     * Each message reaches only one collector, because a channel hands every element to a single
     * receiver. A collector of one type also takes and drops messages of other types.
     */
    private val notifications = Channel<NotificationMessage>(capacity = Channel.UNLIMITED)

    /**
     * Posts a message to the bus.
     */
    fun post(message: NotificationMessage) {
        // With unlimited capacity, trySend never fails for lack of room, so posting never blocks
        // or drops a message.
        notifications.trySend(message)
    }

    /**
     * Observes notifications of a given type.
     */
    fun <T : Any> observe(type: KClass<T>): Flow<T> =
        notifications
            .receiveAsFlow()
            .filterIsInstance(type)
}
