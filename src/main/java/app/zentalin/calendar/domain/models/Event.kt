/*
 * Models a calendar event with times, breaks, location, alert, template and cloud sync fields, and
 * works out its calendar days. startDay always wraps date, while endDay picks the last day from
 * endDate or from how the start and end times compare.
 */
package app.zentalin.calendar.domain.models

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.CloudObject
import app.zentalin.common.domain.model.TemplateEventBase
import app.zentalin.common.extensions.HasEventDuration
import app.zentalin.templates.domain.TemplateForEvent

data class Event(
    val date: Int,
    val endDate: Int,
    val note: String?,
    override var eventType: EventType,
    val isReadOnly: Boolean,
    val calendarId: String?,
    val calendarName: String?,
    var recurrenceRule: String?,
    var breaks: List<Break>,
    var location: Location?,
    override var abbreviation: String,
    override var color: String,
    val title: String,
    override var startTime: Double,
    override var endTime: Double,
    override var allDay: Boolean,
    var alert: Double?,
    override val uuid: String,
    override val cloudId: String?,
    override val cloudInSync: Boolean,
    override val localLastModified: Double,
    override val cloudLastModified: Double,
    val cloudClassName: String,
    override val deleted: Boolean,

    val eventSource: EventSource = EventSource.Zentalin,

    val isRecurrenceInstance: Boolean = false,

    val zentalinURL: String?,

    var template: TemplateForEvent
) : CloudObject, TemplateEventBase, HasEventDuration {

    override val startDay: CalendarDay
        get() = CalendarDay(date)

    /**
     * The checks run in order, so a nonzero endDate on an event wins even when the times wrap, and
     * a zero endDate falls through to the time checks.
     */
    override val endDay: CalendarDay
        get() = if (endDate != 0 && eventType == EventType.event) {
            CalendarDay(endDate);
        } else if (endTime == startTime && eventType == EventType.event) {
            // Equal start and end times on an event stay on one day rather than spanning into
            // tomorrow.
            CalendarDay(date);
        } else if (!allDay && endTime <= startTime) {
            // For example, startTime 79200 and endTime 21600 on a timed entry give the day after
            // date.
            CalendarDay(date).calendarDayByAdding(1);
        } else {
            CalendarDay(date);
        }
}
