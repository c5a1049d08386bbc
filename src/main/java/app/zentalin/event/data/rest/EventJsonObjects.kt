/*
 * Encodes an event's breaks and a location as JSON strings, returning null instead when there is
 * nothing to encode.
 */
package app.zentalin.event.data.rest

import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.Location
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

fun Event.breaksToJson(): String? {
    if (this.breaks.isEmpty()) {
        return null
    }
    return Json {
        // encodeDefaults writes fields still at their defaults, such as start 0.0 or workTime
        // false, instead of leaving them out.
        encodeDefaults = true
    }.encodeToString(
        ListSerializer(BreakJson.serializer()),
        this.breaks.map { BreakJson((it)) },
    )

}

fun toLocationJson(location: Location?): String? {
    if (location == null) {
        return null
    }
    return Json { ignoreUnknownKeys = true }.encodeToString(
        LocationJson.serializer(), LocationJson(location),
    )

}
