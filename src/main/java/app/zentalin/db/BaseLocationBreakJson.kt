/*
 * Takes a snapshot of any BaseLocationBreak by copying its values in the constructor. It keeps
 * breaks and location as JSON text and decodes them again on every call to breaks() or location().
 * Title, abbreviation and color come back as empty strings when unset, even though the interface
 * allows null.
 */
package app.zentalin.db

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

open class BaseLocationBreakJson(breakObject: BaseLocationBreak) : CloudObjectJson(breakObject), BaseLocationBreak {

    var title: String? = null
    var abbr: String? = null
    var color: String? = null
    var start: Double = 0.0
    var end: Double = 0.0
    var allDay: Boolean = false
    var alert: Double? = null
    var breaks: String? = null
    var location: String? = null

    init {
        this.color = breakObject.color()
        this.abbr = breakObject.abbreviation()
        this.title = breakObject.title()
        this.start = breakObject.startTime()
        this.end = breakObject.endTime()
        this.allDay = breakObject.allDay()
        this.alert = breakObject.alert()
        // Breaks stay null when the source has none, so breaks() then returns an empty list
        // without decoding anything.
        if (!breakObject.breaks().isEmpty()) {
            this.breaks = breaksToJson(breakObject)
        }
        if (hasLocation(breakObject)) {
            this.location = locationToJson(breakObject)
        }
    }

    override fun alert(): Double? {
        return alert
    }

    /**
     * Builds a fresh list on every call. Unknown keys in the stored text are ignored, so extra
     * fields do not make decoding fail.
     */
    override fun breaks(): List<Break?> {
        var list: List<Break?> = emptyList()
        if (!breaks.isNullOrEmpty()) {
            val json = Json { ignoreUnknownKeys = true }
            list = json.decodeFromString(ListSerializer(BreakJson.serializer()), breaks!!)
        }
        return list
    }

    /**
     * Returns null when no location text was stored, otherwise a newly decoded LocationJson.
     */
    override fun location(): Location? {
        var result: Location? = null
        if (!location.isNullOrEmpty()) {
            val json = Json { ignoreUnknownKeys = true }
            result = json.decodeFromString(LocationJson.serializer(), location!!)
        }
        return result
    }

    override fun abbreviation(): String { return abbr ?: "" }
    override fun color(): String { return color ?: "" }
    override fun title(): String { return title ?: "" }
    override fun startTime(): Double { return start }
    override fun endTime(): Double { return end }
    override fun allDay(): Boolean { return allDay }
}
