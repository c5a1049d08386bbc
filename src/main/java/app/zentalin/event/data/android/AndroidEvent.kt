/*
 * Holds one calendar event's data as a value type. Every property has a default, so an instance
 * can be built empty and filled in later. The overridden day, time, all-day and event-type
 * properties satisfy the HasEventDuration interface.
 */
package app.zentalin.event.data.android

import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.HasEventDuration
import app.zentalin.event.domain.models.EventType
import app.zentalin.shared.data.android.AndroidReminder
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.domain.models.Location

/**
 * templateName is private, so outside code can't read it, yet it still takes part in the generated
 * equals, hashCode, toString and copy.
 */
data class AndroidEvent(
    val abbreviation: String = "",
    var color: String = "",
    var calendar: EventCalendar? = null,
    var title: String = "",
    var note: String? = null,
    val templateId: String = "",
    private val templateName: String = "",
    var id: String = "",
    override var startTime: Double = 0.0,
    override var startDay: CalendarDay = CalendarDay(0),
    override var endDay: CalendarDay = CalendarDay(0),
    override var endTime: Double = 0.0,
    override var allDay: Boolean = false,
    override val eventType: EventType = EventType.Event,
    val breaks: List<Break> = ArrayList(),
    var location: Location? = null,
    var reminders: List<AndroidReminder> = emptyList(),
    var readOnly: Boolean = false,
    var zentalinURL: String? = null,
    var recurrenceRule: String? = null
) : HasEventDuration
