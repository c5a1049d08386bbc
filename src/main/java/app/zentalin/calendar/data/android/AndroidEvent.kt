/*
 * Holds an event as it is exchanged with the Android calendar, including the Android-only
 * read-only flag, URL and recurrence rule.
 */
package app.zentalin.calendar.data.android

import app.zentalin.calendar.domain.models.EventType
import app.zentalin.calendar.domain.models.Location
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.HasEventDuration

/**
 * Every property has a default, so an instance can be built with no arguments and filled in later
 * through the var fields. The overridden start and end fields let it be used wherever
 * HasEventDuration is expected.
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
    override val eventType: EventType = EventType.event,

    val breaks: List<*> = mutableListOf<Any>(),
    var location: Location? = null,
    var alert: Double? = null,

    // Android specific values
    var readOnly: Boolean = false,
    var zentalinURL: String? = null,
    var recurrenceRule: String? = null,
) : HasEventDuration
