package app.zentalin.calendar.domain

import app.zentalin.calendar.domain.models.Event
import app.zentalin.calendar.domain.models.EventType
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.TimeInterval
import kotlinx.coroutines.flow.Flow

/**
 * Event queries and edits keyed by CalendarDay. The default arguments declared here apply to every
 * implementation, because Kotlin does not let an override redeclare defaults. One example is
 * eventTypes = EventType.entries, which means all event types. The two observeEvents overloads
 * differ in their options: the single-day form takes useCache, and the range form takes subscribe.
 * Most results are nullable, including the returned Flow itself, so callers must handle null as
 * well as empty lists. Time values use different types across methods: createEvent and updateAlert
 * take TimeInterval, while createRecurringEventFrom and updateStartEnd take plain Double start and
 * end values.
 */
interface DefaultCalendarRepository {


    /**
     * Returns a flow of events for the given [day], filtered by [eventTypes].
     *
     * @param day The [CalendarDay] to query events for.
     * @param eventTypes List of [EventType]s to include in the query. Defaults to all event types.
     * @param useCache Whether to use a cached result if available. Defaults to true.
     * @return A Flow emitting a list of [Event]s for the specified day and types.
     */
    fun observeEvents(
        day: CalendarDay,
        eventTypes: List<EventType> = EventType.entries,
        useCache: Boolean = true
    ): Flow<List<Event?>>?

    /**
     * Returns a flow of events between [startDay] and [endDay], filtered by [eventTypes].
     *
     * @param startDay The start [CalendarDay] of the range.
     * @param endDay The end [CalendarDay] of the range.
     * @param eventTypes List of [EventType]s to include in the query. Defaults to all event types.
     * @param subscribe Whether to keep the flow open for updates. Defaults to true.
     * @return A Flow emitting a list of [Event]s for the specified range and types.
     */
    fun observeEvents(
        startDay: CalendarDay?,
        endDay: CalendarDay?,
        eventTypes: List<EventType> = EventType.entries,
        subscribe: Boolean = true
    ): Flow<List<Event?>?>?

    /**
     * Returns a flow representing a single event by its [uuid] for the given [day].
     *
     * @param uuid The unique identifier of the event.
     * @param day The [CalendarDay] to query the event for.
     * @param load Whether to load the event immediately. Defaults to true.
     * @return A Flow emitting the [Event] for the specified uuid and day, or null if not found.
     */
    fun observeEvent(
        uuid: String?,
        day: CalendarDay,
        load: Boolean = true
    ): Flow<Event?>?

    /**
     * Finds an event by its [uuid] for the given [day].
     *
     * @param uuid The unique identifier of the event.
     * @param day The [CalendarDay] to query the event for.
     * @return The [Event] for the specified uuid and day, or null if not found.
     */
    suspend fun findEventByUuid(uuid: String?, day: CalendarDay): Event?

    /**
     * Finds an event by its [uuid].
     *
     * @param uuid The unique identifier of the event.
     * @return The [Event] for the specified uuid, or null if not found.
     */
    suspend fun findEventByUuid(uuid: String?): Event?

    /**
     * Returns a list of events for the given [day].
     *
     * @param day The [CalendarDay] to query events for.
     * @return A list of [Event]s for the specified day.
     */
    suspend fun findEventsForDay(day: CalendarDay?): List<Event?>?

    /**
     * Returns a list of events between [from] and [to].
     *
     * @param from The start [CalendarDay] of the range.
     * @param to The end [CalendarDay] of the range.
     * @return A list of [Event]s for the specified range.
     */
    suspend fun eventsBetween(from: CalendarDay?, to: CalendarDay?): MutableList<Event?>?

    /**
     * Creates a new event with the given parameters.
     *
     * @param title Event title.
     * @param start Start time as a [TimeInterval].
     * @param end End time as a [TimeInterval].
     * @param startDay The [CalendarDay] for the start date.
     * @param endDay The [CalendarDay] for the end date.
     * @return The created [Event].
     */
    suspend fun createEvent(
        title: String?,
        start: TimeInterval?,
        end: TimeInterval?,
        startDay: CalendarDay?,
        endDay: CalendarDay?
    ): Event?

    /**
     * Creates a recurring event based on an existing [event] and the given parameters.
     *
     * @param event The base [Event] to create a recurrence from.
     * @param start Start time.
     * @param end End time.
     * @param startDay The [CalendarDay] for the start date.
     * @param endDay The [CalendarDay] for the end date.
     * @return The created recurring [Event].
     */
    suspend fun createRecurringEventFrom(
        event: Event?,
        start: Double,
        end: Double,
        startDay: CalendarDay,
        endDay: CalendarDay
    ): Event?

    /**
     * Updates the note of the given [event].
     *
     * @param event The [Event] to update.
     * @param note The new note text.
     */
    suspend fun updateNote(event: Event?, note: String?)

    /**
     * Updates the title of the given [event].
     *
     * @param event The [Event] to update.
     * @param title The new title.
     */
    suspend fun updateTitle(event: Event?, title: String?)

    /**
     * Updates the recurrence rule of the given [event].
     *
     * @param event The [Event] to update.
     * @param rrule The new recurrence rule string, or null to remove recurrence.
     */
    suspend fun updateRecurrenceRule(event: Event?, rrule: String?)

    /**
     * Updates the location of the given [event].
     *
     * @param event The [Event] to update.
     * @param address1 Location address line 1.
     * @param address2 Location address line 2.
     * @param longitude Location longitude.
     * @param latitude Location latitude.
     * @param viewport Location viewport.
     */
    suspend fun updateLocation(
        event: Event?,
        address1: String?,
        address2: String?,
        longitude: Double,
        latitude: Double,
        viewport: Double
    )

    /**
     * Updates the start and end date/time of the given [event].
     *
     * @param event The [Event] to update.
     * @param start New start time.
     * @param end New end time.
     * @param startDate The new start [CalendarDay].
     * @param endDate The new end [CalendarDay].
     */
    suspend fun updateStartEnd(
        event: Event?,
        start: Double,
        end: Double,
        startDate: CalendarDay,
        endDate: CalendarDay
    )

    /**
     * Sets the alert interval for the given [event].
     *
     * @param event The [Event] to update.
     * @param interval The [TimeInterval] before the event to trigger an alert.
     */
    suspend fun updateAlert(event: Event?, interval: TimeInterval?)

    /**
     * Sets the all-day status for the given [event].
     *
     * @param event The [Event] to update.
     * @param isAllDay Whether the event should be marked as all-day.
     */
    suspend fun updateAllDay(event: Event?, isAllDay: Boolean)

    /**
     * Deletes an [event].
     *
     * @param event The [Event] to delete.
     */
    suspend fun deleteEvent(event: Event?)

    /**
     * Deletes at [day] a recurring event from its related root Event.
     *
     * @param event The [Event] to delete.
     * @param day The [CalendarDay] where to delete the event.
     */
    suspend fun deleteRecurrenceInstance(event: Event?, day: CalendarDay)

    /**
     * Deletes a list of [events].
     *
     * @param events The list of [Event]s to delete.
     */
    suspend fun deleteEvents(events: MutableList<Event?>?)

    /**
     * Changes the calendar for the given [event].
     *
     * @param event The [Event] to update.
     * @param calendarId The new calendar ID.
     */
    suspend fun changeCalendar(event: Event?, calendarId: String?)
}
