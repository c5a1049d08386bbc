/*
 * Turns one SharedPreferences key into a Flow that emits the current value when collected and
 * again each time that key changes. Each collector registers its own change listener, which is
 * removed when the flow closes. Unlimited buffering keeps trySend from the listener from dropping
 * values when the collector is slow.
 */
package app.zentalin.ktx

import android.content.SharedPreferences

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

inline fun SharedPreferences.getBooleanFlowFor(
    key: String,
    defValue: Boolean
): Flow<Boolean> = callbackFlow {
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, updatedKey ->
        if (key == updatedKey) {
            trySend(getBoolean(key, defValue))
        }
    }

    registerOnSharedPreferenceChangeListener(listener)

    // Sent after registering, so a change made in between is still delivered.
    send(getBoolean(key, defValue))

    awaitClose { unregisterOnSharedPreferenceChangeListener(listener) }
}.buffer(Channel.UNLIMITED)

inline fun SharedPreferences.getStringFlowFor(
    key: String,
    defValue: String
): Flow<String> = callbackFlow {
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, updatedKey ->
        if (key == updatedKey) {
            // A stored null is replaced with defValue so the flow stays non-null.
            trySend(getString(key, defValue) ?: defValue)
        }
    }

    registerOnSharedPreferenceChangeListener(listener)

    send(getString(key, defValue) ?: defValue)

    awaitClose { unregisterOnSharedPreferenceChangeListener(listener) }
}.buffer(Channel.UNLIMITED)
