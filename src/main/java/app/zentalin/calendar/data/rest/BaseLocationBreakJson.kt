/*
 * Holds the fields shared by cloud records built from either a Template or an Event, and keeps
 * breaks and location as JSON text that it decodes back into domain objects on request. Both
 * constructors pass their source to the CloudObjectJson base and copy the same fields from it.
 * They fill the breaks and location strings only when the source has breaks or a location. The
 * text getters return an empty string for null, breaks() returns an empty list when nothing is
 * stored, and location() returns null.
 */
package app.zentalin.calendar.data.rest

import app.zentalin.calendar.domain.models.Break
import app.zentalin.calendar.domain.models.Event
import app.zentalin.calendar.domain.models.Location
import app.zentalin.cloud.data.rest.CloudObjectJson
import app.zentalin.templates.data.rest.breaksToJson
import app.zentalin.templates.domain.Template
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

abstract class BaseLocationBreakJson : CloudObjectJson {
    var color: String? = null
    var abbr: String? = null
    var title: String? = null
    var start: Double = 0.0
    var end: Double = 0.0
    var allDay: Boolean = false
    var alert: Double? = null
    /**
     * Breaks are kept as a JSON array string, and stay null when the source had no breaks, so
     * breaks() sees null and returns an empty list.
     */
    private var breaks: String? = null
    private var location: String? = null

    open fun abbreviation(): String {
        return abbr ?: String()
    }

    fun title(): String {
        return title ?: String()
    }

    open fun color(): String {
        return color ?: String()
    }

    fun breaks(): List<Break> {
        var breakList = listOf<Break>()
        breaks?.let { breaksString ->
            if (breaksString.isNotEmpty()) {
                // ignoreUnknownKeys lets the decoder skip keys that BreakJson does not declare
                // instead of failing, but malformed text still throws from decodeFromString.
                val decoder = Json { ignoreUnknownKeys = true }
                val breaksJsonList =
                    decoder.decodeFromString(ListSerializer(BreakJson.serializer()), breaksString)
                breakList = breaksJsonList.map { breakJson -> breakJson.toDomain() }
            }
        }
        return breakList
    }

    fun location(): Location? {
        var locationObj: Location? = null
        location?.let { locationString ->
            if (locationString.isNotEmpty()) {
                // The same lenient decoder is used here, so extra keys in the stored location text
                // are ignored.
                val decoder = Json { ignoreUnknownKeys = true }
                val locationJson =
                    decoder.decodeFromString(LocationJson.serializer(), locationString)
                locationObj = locationJson.toDomain()
            }
        }
        return locationObj
    }

    constructor(baseObject: Template) : super(baseObject) {
        color = baseObject.color
        abbr = baseObject.abbreviation
        title = baseObject.title
        start = baseObject.startTime
        end = baseObject.endTime
        allDay = baseObject.allDay
        alert = baseObject.alert
        // The isNotEmpty check leaves breaks null rather than storing an encoded empty list.
        if (baseObject.breaks.isNotEmpty()) {
            breaks = baseObject.breaksToJson()
        }
        baseObject.location?.let {
            location = it.toLocationJson()
        }
    }

    constructor(baseObject: Event) : super(baseObject) {
        color = baseObject.color
        abbr = baseObject.abbreviation
        title = baseObject.title
        start = baseObject.startTime
        end = baseObject.endTime
        allDay = baseObject.allDay
        alert = baseObject.alert
        if (baseObject.breaks.isNotEmpty()) {
            breaks = baseObject.breaksToJson()
        }
        baseObject.location?.let {
            location = it.toLocationJson()
        }
    }

}
