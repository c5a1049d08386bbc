package app.zentalin.templates.data.rest

import app.zentalin.event.data.rest.BreakJson
import app.zentalin.templates.domain.Template

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

// A template without breaks is encoded as null rather than an empty list.
fun Template.breaksToJson(): String? {
    if (breaks.isEmpty()) {
        return null
    }

    val breaks: List<BreakJson> = breaks.map { BreakJson(it) }

    // encodeDefaults writes BreakJson fields that still hold their default values instead of
    // omitting them.
    return Json { encodeDefaults = true }
        .encodeToString(ListSerializer(BreakJson.serializer()), breaks)
}
