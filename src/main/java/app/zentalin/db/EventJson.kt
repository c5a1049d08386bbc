/*
 * Builds the serializable form of an Event and reads it back through the Event interface. The init
 * block copies date, times and a few optional fields, setting alert, allDay and note only when
 * they carry a value. Shift events keep just a template id, while other types keep title, end
 * date, recurrence rule and type. Display fields and template come back as empty strings or a
 * TemplateDummy.
 */
package app.zentalin.db

import app.zentalin.model.CalendarDay

/**
 * JSON form of an event. Shifts only keep their template id; other event types keep
 * their title, end date, recurrence rule and type.
 */
class EventJson(event: Event) : BaseLocationBreakJson(event), Event {

    var date: Int = -1
    var type: Int = 0
    var template: String? = null
    var endDate: Int? = null

    var note: String? = null
    var recurrenceRule: String? = null

    init {
        date = event.date()

        this.start = event.startTime()
        this.end = event.endTime()
        // An alert of -1.0 is treated like null and is not copied.
        if(event.alert() != null && event.alert() != -1.0) {
            this.alert = event.alert()
        }
        // Shifts leave type at 0, endDate null and title unset.
        if(event.eventType() == EventType.shift) {
            this.template = event.templateId()
        } else {
            this.title = event.title()
            this.endDate = event.endDay().toDateInt()
            this.recurrenceRule = event.recurrenceRule()

            this.type = event.eventType().value
        }

        if(event.allDay()) {
            this.allDay = event.allDay()
        }

        if(!event.note().isNullOrBlank()) {
            this.note = event.note()
        }
    }

    /**
     * For shifts endDate stays null, giving a CalendarDay() from the no-argument constructor.
     */
    override fun endDay() : CalendarDay {
        if(endDate == null) {
            return CalendarDay()
        }
        return CalendarDay(endDate!!)
    }

    override fun startDay() = CalendarDay(date)

    override fun date() = date

    override fun templateId() = template ?: ""

    override fun note() = note

    /**
     * The !! throws when type maps to no EventType.
     */
    override fun eventType() = EventType.fromInt(type)!!

    override fun alert() = alert

    override fun recurrenceRule() = recurrenceRule

    override fun template() = TemplateDummy()

    override fun abbreviation() = ""

    override fun color() = ""

    override fun calendarId(): String? {
        return null
    }

    override fun isReadOnly(): Boolean = false

    override fun templateAllDay(): Boolean {
        return false
    }
}
