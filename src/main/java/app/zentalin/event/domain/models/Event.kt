/*
 * Models a calendar entry that carries its day range, times, template, calendar and cloud sync
 * fields, and works out which calendar day it ends on. Construction checks that its type matches
 * the calendar's type, and getEndDay picks the end day from the date fields, event type and times.
 */
package app.zentalin.event.domain.models

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.OwnerUser
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.CloudObject
import app.zentalin.common.extensions.HasEventDuration
import app.zentalin.common.utils.Log
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.TemplateEventBase
import app.zentalin.templates.domain.TemplateForEvent

/**
 * An endDate of 0 means no explicit end date, so getEndDay falls back to date.
 */
data class Event(
    val date: Int,
    val endDate: Int,
    val note: String?,
    override var eventType: EventType,
    val isReadOnly: Boolean,
    var recurrenceRule: String?,
    override var breaks: List<Break>,
    override var location: Location?,
    override var abbreviation: String,
    override var color: String,
    override val title: String,
    override var startTime: Double,
    override var endTime: Double,
    override var allDay: Boolean,
    override var notifications: List<Notification>,
    override val uuid: String,
    override val cloudId: String?,
    override val cloudInSync: Boolean,
    override val localLastModified: Double,
    override val cloudLastModified: Double,
    override val deleted: Boolean,
    val eventSource: EventSource = EventSource.Zentalin,
    val isRecurrenceInstance: Boolean = false,

    val zentalinURL: String?,
    val ownerUserId: OwnerUserId?,

    var template: TemplateForEvent,
    var calendar: Calendar,
    val owner: OwnerUser?

) : CloudObject, TemplateEventBase, HasEventDuration {

    init {
        // A type mismatch with the calendar is only logged, not rejected
        try {
            // require throws IllegalArgumentException, which is caught below, so construction
            // always succeeds.
            require(this.eventType.value == this.calendar.type.value)
        } catch (e: Exception) {
            Log.e(e)
        }
    }

    override val startDay: CalendarDay get() = CalendarDay(date)
    /**
     * The branches are checked in order, so an explicit endDate on an Event wins over any time
     * comparison.
     */
    override val endDay: CalendarDay get() = when {
        endDate != 0 && eventType == EventType.Event -> CalendarDay(endDate)
        // Equal times on an Event end on the same day; without this branch, the next branch would
        // push it to the following day.
        endTime == startTime && eventType == EventType.Event -> CalendarDay(date)
        // Handles timed entries that cross midnight: with startTime 22.0 and endTime 6.0, endTime
        // <= startTime holds, so the end is date plus one day.
        !allDay && endTime <= startTime -> CalendarDay(date).calendarDayByAdding(1)
            else -> CalendarDay(date)
        }

}
