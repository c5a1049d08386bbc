/*
 * Implements Event as a plain mutable object whose getters return public backing fields, so an
 * event can be built or adjusted in memory. The copy constructor takes a snapshot of another
 * event. It takes title, abbreviation, color and template id from the given template when one is
 * passed, and from the event otherwise. It also copies breaks and location into BreakDummy and
 * LocationDummy objects. The second constructor fills only display fields and times, and the cloud
 * and sync getters return fixed values.
 */
package app.zentalin.db

import app.zentalin.model.CalendarDay
import app.zentalin.util.TimeInterval
import java.util.UUID

class EventDummy() : Event {
    var abbreviationDummy: String = ""
    var colorDummy: String = "8e8e8e"
    var titleDummy: String = ""
    var templateIdDummy: String = "templateId"
    /**
     * Each instance starts with a fresh random id; the copy constructor replaces it with the
     * source event's uuid.
     */
    var uuidDummy: String = UUID.randomUUID().toString()
    var breaksDummy: ArrayList<Break> = arrayListOf()
    var templateDummy: Template? = null
    var dateDummy: Int = 0
    var noteDummy: String? = null
    var startTimeDummy: Double = 0.0
    var endTimeDummy: Double = 0.0
    /**
     * Zero means no separate end date; endDay() then falls back to dateDummy.
     */
    var endDateDummy: Int = 0
    var allDayDummy: Boolean = false
    var alertDummy: Double? = null
    var eventTypeDummy: Int = 0
    var recurrenceRuleDummy: String? = null
    var locationDummy: Location? = null

    constructor(event: Event, template: Template?) : this() {
        // templateDummy is set only in this branch, so without a template, template() returns a
        // new TemplateDummy on each call.
        if (template != null) {
            abbreviationDummy = template.abbreviation()
            colorDummy = template.color()
            titleDummy = template.title()
            templateIdDummy = template.uuid()
            templateDummy = template
        } else {
            templateIdDummy = event.templateId()
            abbreviationDummy = event.abbreviation()
            titleDummy = event.title()
            colorDummy = event.color()
        }
        dateDummy = event.date()
        noteDummy = event.note()
        startTimeDummy = event.startTime()
        endTimeDummy = event.endTime()
        // Stored in the same int day form as dateDummy, so endDay() can rebuild it with
        // CalendarDay(endDateDummy).
        endDateDummy = event.endDay().toDateInt()
        uuidDummy = event.uuid()
        allDayDummy = event.allDay()
        alertDummy = event.alert()
        eventTypeDummy = event.eventType().value
        recurrenceRuleDummy = event.recurrenceRule()
        // Each break is wrapped in its own BreakDummy rather than sharing the source list.
        event.breaks().forEach { eventBreak ->
            breaksDummy.add(BreakDummy(eventBreak))
        }
        event.location()?.let {
            locationDummy = LocationDummy(it)
        }
    }

    /**
     * Leaves date at 0, template id at "templateId" and eventTypeDummy at 0, so eventType()
     * resolves whichever EventType has value 0.
     */
    constructor(title: String, abbreviation: String, color: String, startTime: TimeInterval, endTime: TimeInterval) : this() {
        this.colorDummy = color
        this.abbreviationDummy = abbreviation
        this.titleDummy = title
        this.startTimeDummy = startTime.value
        this.endTimeDummy = endTime.value
    }

    override fun recurrenceRule() = recurrenceRuleDummy

    override fun alert() = alertDummy

    /**
     * The !! throws if eventTypeDummy matches no EventType value.
     */
    override fun eventType() = EventType.values().find {
        it.value == eventTypeDummy
    }!!

    override fun abbreviation() = abbreviationDummy

    override fun color() = colorDummy

    override fun title() = titleDummy

    override fun date() = dateDummy

    override fun templateId() = templateIdDummy

    override fun note() = noteDummy

    override fun startTime() = startTimeDummy

    override fun endTime() = endTimeDummy

    override fun allDay() = allDayDummy

    override fun template() = templateDummy ?: TemplateDummy()

    override fun breaks() = breaksDummy

    override fun location() = locationDummy

    override fun cloudId() = "cloudId"

    override fun uuid() = uuidDummy

    override fun cloudClassName() = "EventDummy"

    override fun startDay() = CalendarDay(date())

    override fun localLastModified() = 0.0

    override fun calendarId(): String? = null

    override fun deleted() = false

    override fun cloudLastModified(): Double = 0.0

    override fun cloudInSync() = false

    fun alarm(): TimeInterval? = null

    override fun isReadOnly(): Boolean = false

    /**
     * Example: with endDateDummy 0 and dateDummy d, endDay() and startDay() both give
     * CalendarDay(d).
     */
    override fun endDay() = if (endDateDummy != 0) CalendarDay(endDateDummy) else CalendarDay(date())

    override fun templateAllDay(): Boolean = false
}
