/*
 * Declares the shared contract for reading, observing, creating and editing events, either as Flow
 * streams or as one-shot suspend calls. Range queries return maps from Int keys to event lists,
 * while single-day queries return flat lists. Edit methods take the event plus its new value.
 * Creation methods return the resulting event, which is nullable only for createEvent.
 */
package app.zentalin.event.domain

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.Notification
import kotlinx.coroutines.flow.Flow

interface EventRepository {

    /**
     * The flow's element type is nullable, so collectors must handle emissions that carry no
     * event; ownerUserId and day may both be null.
     */
    fun observeEvent(
        uuid: String,
        ownerUserId: String?,
        day: CalendarDay?,
    ): Flow<Event?>

    /**
     * types defaults to every EventType entry, so callers pass a list only to narrow the result.
     */
    fun observeEventsForSelectedCalendars(
        startDate: CalendarDay,
        endDate: CalendarDay,
        types: List<EventType> = EventType.entries,
    ): Flow<Map<Int, List<Event>>>

    fun observeEventsForSelectedCalendars(
        day: CalendarDay,
        types: List<EventType> = EventType.entries,
    ): Flow<List<Event>>

    suspend fun findEventsForDay(day: CalendarDay): List<Event>

    suspend fun findEventsInRange(
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
    ): Map<Int, List<Event>>

    suspend fun findEventsForSelectedCalendarsInRange(
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
    ): Map<Int, List<Event>>

    suspend fun updateTitle(entry: Event, title: String)

    suspend fun updateNote(event: Event, note: String?)

    suspend fun updateLocation(event: Event, location: Location?)

    suspend fun updateStartEnd(
        event: Event,
        startTime: Double,
        endTime: Double,
        startDay: CalendarDay,
        endDay: CalendarDay,
    )

    suspend fun updateAllDay(event: Event, value: Boolean)

    suspend fun updateNotifications(entry: Event, notifications: List<Notification>)

    suspend fun updateRecurrenceRule(entry: Event, rrule: String?)

    /**
     * Only this single-event form returns a Boolean; deleteEvents returns nothing, so bulk callers
     * get no outcome.
     */
    suspend fun deleteEvent(event: Event): Boolean

    suspend fun deleteEvents(events: List<Event>)

    /**
     * ownerUserId defaults to null here, so findEventByUuid(uuid) resolves to this overload rather
     * than the one that also takes sourceDay.
     */
    suspend fun findEventByUuid(
        uuid: String,
        ownerUserId: String? = null,
    ): Event?

    suspend fun findEventByUuid(
        uuid: String,
        ownerUserId: String?,
        sourceDay: CalendarDay?,
    ): Event?

    suspend fun getlastUsedEventCalendarId(): CalendarId?

    suspend fun createEvent(
        title: String,
        startTime: TimeInterval,
        endTime: TimeInterval,
        startDay: CalendarDay,
        endDay: CalendarDay,
    ): Event?

    suspend fun deleteRecurrenceInstance(entry: Event, recurrenceStartDay: CalendarDay)

    /**
     * Unlike createEvent, this returns a non-null Event, so callers need no null check.
     */
    suspend fun createRecurringEventFrom(
        event: Event,
        startTime: Double,
        endTime: Double,
        startDay: CalendarDay,
        endDay: CalendarDay,
    ): Event

    suspend fun createEventFromForeignEvent(event: Event, targetCalendar: Calendar): Event

    suspend fun createFromSuggestion(suggestion: Event, targetCalendar: Calendar): Event
}
