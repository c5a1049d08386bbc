/*
 * Turns SharedPreferences change callbacks into cold flows, either of the whole preferences object
 * or of one typed value under a key. Each builder registers a change listener, sends the current
 * value, then suspends in awaitClose until collection stops, when the listener is unregistered.
 * Listener callbacks push with trySend, and the unlimited buffer keeps those pushes from failing
 * for lack of space.
 */
package app.zentalin.common.extensions

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

/**
 * Extension function for SharedPreferences class which returns a flow of the
 * SharedPreferences itself. Emits it once initially and again whenever a
 * key/value is changed, inserted or removed.
 */

fun SharedPreferences.valuesFlow(): Flow<SharedPreferences> = callbackFlow {
    // Fires for any key, so every change re-emits the same preferences object rather than a
    // snapshot of its values.
    val listener = OnSharedPreferenceChangeListener { sharedPrefs, _ ->
        trySend(sharedPrefs)
    }

    // Registering before the first send means a change made right after the initial read still
    // produces a later emission.
    registerOnSharedPreferenceChangeListener(listener)
    send(this@valuesFlow)

    // Suspends the producer while the flow is collected; cancelling the collector runs this block
    // and detaches the listener.
    awaitClose {
        unregisterOnSharedPreferenceChangeListener(listener)
    }
}.buffer(Channel.UNLIMITED)

fun SharedPreferences.getBooleanFlowFor(key: String, defValue: Boolean) = callbackFlow {
    val listener = OnSharedPreferenceChangeListener { _, changedKey ->
        if (key == changedKey) {
            trySend(getBoolean(key, defValue))
        }
    }

    registerOnSharedPreferenceChangeListener(listener)
    send(getBoolean(key, defValue)) // Emit initial value

    awaitClose {
        unregisterOnSharedPreferenceChangeListener(listener)
    }
}.buffer(Channel.UNLIMITED)

fun SharedPreferences.getStringFlowFor(key: String, defValue: String) = callbackFlow {
    val listener = OnSharedPreferenceChangeListener { _, changedKey ->
        if (key == changedKey) {
            // getString returns a nullable String, so the Elvis fallback keeps the emitted type
            // non-null.
            trySend(getString(key, defValue) ?: defValue)
        }
    }

    registerOnSharedPreferenceChangeListener(listener)
    send(getString(key, defValue) ?: defValue) // Emit initial value

    awaitClose {
        unregisterOnSharedPreferenceChangeListener(listener)
    }
}.buffer(Channel.UNLIMITED)


fun SharedPreferences.getLongFlowFor(key: String, defValue: Long) = callbackFlow {
    val listener = OnSharedPreferenceChangeListener { _, changedKey ->
        if (key == changedKey) {
            trySend(getLong(key, defValue))
        }
    }

    registerOnSharedPreferenceChangeListener(listener)
    send(getLong(key, defValue)) // Emit initial value

    awaitClose {
        unregisterOnSharedPreferenceChangeListener(listener)
    }
}.buffer(Channel.UNLIMITED)

fun SharedPreferences.getStringSetFlowFor(key: String, defValue: Set<String>) = callbackFlow {
    val listener = OnSharedPreferenceChangeListener { _, changedKey ->
        if (key == changedKey) {
            // toSet copies the stored set, so collectors never hold the instance returned by
            // getStringSet.
            trySend(getStringSet(key, defValue)!!.toSet())
        }
    }

    registerOnSharedPreferenceChangeListener(listener)
    send(getStringSet(key, defValue)!!.toSet()) // Emit initial value

    awaitClose {
        unregisterOnSharedPreferenceChangeListener(listener)
    }
}.buffer(Channel.UNLIMITED)
