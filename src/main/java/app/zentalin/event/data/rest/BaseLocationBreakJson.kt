/*
 * Holds the fields shared by cloud JSON objects built from an event or a template: the display
 * strings, start and end times, the all-day flag and the alert. Breaks and location are kept as
 * nested JSON strings. Both constructors copy the same fields, encode breaks only when the list is
 * non-empty and encode location only when it is present, so otherwise those strings stay null.
 * Reading goes through the accessor methods, which decode the stored strings with a parser that
 * ignores unknown keys and turn null text fields into empty strings.
 */
package app.zentalin.event.data.rest

import app.zentalin.cloud.data.rest.CloudObjectJson
import app.zentalin.event.domain.models.Break
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.Location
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
     * JSON array text of the breaks, private so that it is read back only through breaks(); it
     * stays null when the source had no breaks.
     */
    private var breaks: String? = null
    private var location: String? = null

    constructor(baseObject: Event) : super(baseObject) {

        this.color = baseObject.color
        this.abbr = baseObject.abbreviation
        this.title = baseObject.title

        this.start = baseObject.startTime
        this.end = baseObject.endTime
        this.allDay = baseObject.allDay
        this.alert = baseObject.alert
        if (baseObject.breaks.isNotEmpty()) {
            this.breaks = baseObject.breaksToJson()
        }

        if (baseObject.location != null) {
            this.location = toLocationJson(baseObject.location)

        }
    }

    constructor(baseObject: Template) : super(baseObject) {

        this.color = baseObject.color
        this.abbr = baseObject.abbreviation
        this.title = baseObject.title

        this.start = baseObject.startTime
        this.end = baseObject.endTime
        this.allDay = baseObject.allDay
        this.alert = baseObject.alert
        if (baseObject.breaks.isNotEmpty()) {
            this.breaks = baseObject.breaksToJson()
        }


        if (baseObject.location != null) {
            this.location = toLocationJson(baseObject.location)

        }

    }


    fun breaks(): List<Break> {
        val emptyList = listOf<Break>()
        if (breaks.isNullOrEmpty()) {
            return emptyList
        }

        val breakList = Json {
            ignoreUnknownKeys = true
        }.decodeFromString(
            ListSerializer(BreakJson.serializer()), breaks!!,
        )
        return breakList.map { it.toDomain() }
    }

    /**
     * A null title becomes an empty string; abbreviation() and color() follow the same rule.
     */
    fun title(): String {
        return title ?: ""
    }

    fun abbreviation(): String {
        return abbr ?: ""
    }

    fun color(): String {
        return color ?: ""
    }

    fun location(): Location? {
        if (location.isNullOrEmpty()) {
            return null
        }
        return Json {
            ignoreUnknownKeys = true
        }.decodeFromString(
            LocationJson.serializer(), location!!,
        ).toDomain()

    }


}
