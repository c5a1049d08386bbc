/*
 * Flattens a domain Event, optionally with its Template, into a mutable object that keeps dates
 * and the event type as plain Ints; DummyMappers turns it back into an Event or an AndroidEvent.
 * Besides the empty constructor and the one built from an Event, two constructors set only display
 * fields and leave dates, times where not given, and templateId at their defaults.
 */
package app.zentalin.common.data.dummy

import app.zentalin.common.domain.SuperId
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.Event
import app.zentalin.shared.domain.models.Notification
import app.zentalin.templates.domain.Template

class EventDummy : CloudObjectDummy {

    var abbreviation = ""
    var color = "8e8e8e"
    var title = ""
    var templateId: String = "templateId"
        private set
    /**
     * This initializer runs after the base constructor has finished, so any uuid the base copied
     * is overwritten here.
     */
    override var uuid = SuperId.uuidBase62()
    var breaks = arrayListOf<BreakDummy>()
    var template: TemplateDummy? = null
        private set
    var date: Int = 0
    var note: String? = null
    var startTime: Double = 0.0
    var endTime: Double = 0.0
    var endDate: Int = 0
    var allDay: Boolean = false
    var eventType: Int = 0
    var recurrenceRule: String? = null
        private set
    var location: LocationDummy? = null
        private set

    var notifications: List<Notification> = emptyList()
        private set

    constructor() : super()

    constructor(event: Event, template: Template?) : super(event) {
        if (template != null) {
            this.abbreviation = template.abbreviation
            this.color = template.color
            this.title = template.title
            this.templateId = template.uuid
            this.template = TemplateDummy(template)
        } else {
            this.templateId = event.template.uuid
            this.abbreviation = event.abbreviation
            this.title = event.title
            this.color = event.color
        }
        this.date = event.date
        this.note = event.note
        this.startTime = event.startTime
        this.endTime = event.endTime
        // endDay is flattened with toDateInt into the same Int form as date.
        this.endDate = event.endDay.toDateInt()
        // Required because the uuid initializer above has replaced the id the base constructor
        // copied from the event.
        this.uuid = event.uuid
        this.allDay = event.allDay
        // Stored as the Int value; the mappers turn it back with EventType.fromInt.
        this.eventType = event.eventType.value
        this.recurrenceRule = event.recurrenceRule
        this.notifications = event.notifications

        // Each break is appended to the list created by the initializer. The location stays null
        // when the event has none.
        event.breaks.forEach { breaks.add(BreakDummy(it)) }
        event.location?.let  { location = LocationDummy(it) }
    }

    constructor(color: String, abbreviation: String) : super(){
        this.color = color
        this.abbreviation = abbreviation
    }

    /**
     * The TimeInterval arguments are unwrapped to plain Doubles.
     */
    constructor(title: String, abbreviation: String, color: String, startTime: TimeInterval, endTime: TimeInterval) : super() {
        this.color = color
        this.abbreviation = abbreviation
        this.title = title
        this.startTime = startTime.value
        this.endTime = endTime.value
    }
}
