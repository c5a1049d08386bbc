/*
 * A cloud record for an event. The base constructor copies the shared fields first, then the init
 * block clears abbreviation and color and fills either the shift fields or the non-shift fields.
 */
package app.zentalin.calendar.data.rest

import app.zentalin.calendar.domain.models.Event
import app.zentalin.calendar.domain.models.EventType
import app.zentalin.common.utils.Constants

class EventJson(event: Event) : BaseLocationBreakJson(event) {

    var date = 0
        private set
    private var template: String? = null
    var endDate: Int? = null
        private set
    var recurrenceRule: String? = null
        private set
    private var type = 0
    var note: String? = null
        private set

    fun templateId(): String {
        return template ?: String()
    }

    fun eventType(): EventType {
        // The !! throws if fromInt finds no EventType for the stored number. Shift events never
        // set type, so it keeps its initial 0.
        return EventType.fromInt(type)!!
    }

    init {
        date = event.date
        this.abbr = null
        this.color = null
        // Shift events drop the title and store only the template uuid. All other events keep the
        // title and store the end date, recurrence rule and type value.
        if (event.eventType == EventType.shift) {
            this.title = null
            template = event.template.uuid
        } else {
            event.endDay.toDateInt().let { endDay ->
                endDate = endDay
            }
            recurrenceRule = event.recurrenceRule
            type = event.eventType.value
        }
        event.note?.let {
            // Blank notes such as "  " are left as null rather than stored.
            if (!it.isBlank())
                note = event.note
        }
    }

    override fun cloudClassName(): String {
        return Constants.CLOUD_NAME_EVENT
    }
}
