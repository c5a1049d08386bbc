/*
 * Serializes a Location into a JSON string by copying its address, coordinates and viewport into a
 * JsonLocation.
 */
package app.zentalin.db

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

fun Location.toParseJson(): String {
    return Json.encodeToString(
        serializer<JsonLocation>(),
        JsonLocation(
            address1(),
            address2(),
            longitude(),
            latitude(),
            viewport()
        )
    )
}
