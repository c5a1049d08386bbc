// Stand-in for com.parse:parse-livequery-android, which is not served. The client keeps its listeners and
// subscriptions; this build has no live query server, so a (re)connect reports a socket error to the
// listeners and no event ever arrives. Unsubscribing hands the query to the subscription's unsubscribe callbacks.
package com.parse.livequery

import com.parse.Parse
import com.parse.ParseObject
import com.parse.ParseQuery
import java.io.IOException

class LiveQueryException(message: String) : Exception(message)

interface ParseLiveQueryClientCallbacks {
    fun onLiveQueryClientConnected(client: ParseLiveQueryClient?)
    fun onLiveQueryClientDisconnected(client: ParseLiveQueryClient?, userInitiated: Boolean)
    fun onLiveQueryError(client: ParseLiveQueryClient?, reason: LiveQueryException?)
    fun onSocketError(client: ParseLiveQueryClient?, reason: Throwable?)
}

class SubscriptionHandling<T : ParseObject> internal constructor(val query: ParseQuery<T>) {
    enum class Event { CREATE, ENTER, UPDATE, LEAVE, DELETE }

    fun interface HandleEventCallback<T : ParseObject> { fun onEvent(query: ParseQuery<T>, obj: T) }
    fun interface HandleUnsubscribeCallback<T : ParseObject> { fun onUnsubscribe(query: ParseQuery<T>) }

    internal val eventCallbacks = ArrayList<Pair<Event, HandleEventCallback<T>>>()
    internal val unsubscribeCallbacks = ArrayList<HandleUnsubscribeCallback<T>>()

    fun handleEvent(event: Event, callback: HandleEventCallback<T>) = apply { eventCallbacks += event to callback }
    fun handleUnsubscribe(callback: HandleUnsubscribeCallback<T>) = apply { unsubscribeCallbacks += callback }
}

interface ParseLiveQueryClient {
    fun registerListener(listener: ParseLiveQueryClientCallbacks)
    fun <T : ParseObject> subscribe(query: ParseQuery<T>): SubscriptionHandling<T>
    fun <T : ParseObject> unsubscribe(query: ParseQuery<T>)
    fun reconnect()
    fun disconnect()

    object Factory {
        @JvmStatic
        fun getClient(): ParseLiveQueryClient = LocalLiveQueryClient()
    }
}

private class LocalLiveQueryClient : ParseLiveQueryClient {
    private val listeners = ArrayList<ParseLiveQueryClientCallbacks>()
    private val subscriptions = ArrayList<SubscriptionHandling<*>>()

    override fun registerListener(listener: ParseLiveQueryClientCallbacks) {
        listeners += listener
    }

    override fun <T : ParseObject> subscribe(query: ParseQuery<T>): SubscriptionHandling<T> =
        SubscriptionHandling(query).also { subscriptions += it }

    /**
     * The unsubscribe callbacks run at once, on the caller's thread, for each subscription whose
     * query is this same instance; the library runs them only after the server confirms the
     * unsubscribe.
     */
    override fun <T : ParseObject> unsubscribe(query: ParseQuery<T>) {
        val gone = subscriptions.filter { it.query === query }
        subscriptions -= gone.toSet()
        @Suppress("UNCHECKED_CAST")
        gone.forEach { handling -> (handling as SubscriptionHandling<T>).unsubscribeCallbacks.forEach { it.onUnsubscribe(query) } }
    }

    override fun reconnect() {
        val reason = IOException("No live query server for ${Parse.getServer()} in this build")
        listeners.toList().forEach { it.onSocketError(this, reason) }
    }

    override fun disconnect() {}
}
