/*
 * Encodes a location and an event's breaks into the JSON strings that BaseLocationBreakJson
 * stores, returning null when there is nothing to encode.
 */
package app.zentalin.calendar.data.rest

import app.zentalin.calendar.domain.models.Event
import app.zentalin.calendar.domain.models.Location
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

fun Location?.toLocationJson(): String? {
    this ?: return null
    val json = Json { ignoreUnknownKeys = true }
    val locationJson = LocationJson(this)
    return json.encodeToString(
        LocationJson.serializer(), locationJson
    )
}

fun Event.breaksToJson(): String? {
    if (breaks.isEmpty())
        return null
    // encodeDefaults = true also writes fields still at their default, such as start 0.0 or
    // workTime false, so every encoded break carries every key.
    val json = Json { encodeDefaults = true }
    return json.encodeToString(ListSerializer(BreakJson.serializer()), breaks.map { BreakJson(it) })
}
