package app.zentalin.db

import app.zentalin.model.CalendarDay
import app.zentalin.util.TimeInterval

/**
 * Contains common database functions to access and store calendar entries.
 *
 * Abstracts the implementation.
 */
interface BaseDatabase {

    /**
     * Event lists come back grouped under Int keys rather than as one flat list.
     */
    fun eventsBetween(rangeStartDay: CalendarDay, rangeEndDay: CalendarDay): Map<Int, List<Event>>

    /**
     * Find an event by UUID.
     *
     * @param sourceDay Day of the event instance, used for repeating events.
     */
    fun findEventByUuid(uuid: String, sourceDay: CalendarDay): Event?

    /**
     * Find an event by UUID without knowing the day of its instance.
     */
    fun findEventByUuid(uuid: String) : Event?

    fun updateTitle(entry: Event, title: String)
    /**
     * Times are plain Double here, unlike createEvent which takes TimeInterval. Both days are
     * nullable, so a caller may pass new times without days.
     */
    fun updateStartEnd(event: Event, startTime: Double, endTime: Double, startDay: CalendarDay?, endDay: CalendarDay?)

    fun updateRecurrenceRule(entry: Event, rrule: String?)
    /**
     * A null time is accepted, matching BaseLocationBreak.alert(), where null means no alert is
     * set.
     */
    fun updateAlert(entry: Event, time: TimeInterval?)

    /**
     * Update event calendar
     */
    fun changeCalendar(event: Event, calendarId: String) : Event

    /**
     * Change all day event setting
     */
    fun updateAllDay(event: Event, value: Boolean)

    /**
     * Update the location of an event.
     */
    fun updateLocation(event: Event, address1: String?, address2: String?, latitude: Double, longitude: Double, viewport: Double)

    fun deleteEvent(event: Event) : Boolean

    /**
     * Create a recurring event from an existing event.
     */
    fun createRecurringEventFrom(event: Event, startTime: Double, endTime: Double, startDay: CalendarDay, endDay: CalendarDay) : Event?
    fun createEvent(title: String?, startTime: TimeInterval, endTime: TimeInterval, startDay: CalendarDay, endDay: CalendarDay) : Event?
    fun updateNote(event: Event, note: String?)

    /**
     * Each registration is tied to one uuid and sourceDay, like findEventByUuid for repeating
     * events. Keep the returned entry for removeObserver.
     */
    fun registerEntryObserver(uuid: String, sourceDay: CalendarDay, runNow: Boolean, onChange: ((Event) -> Unit)): DatabaseObserverEntry
    fun removeObserver(observer: DatabaseObserver)

    /**
     * Delete a single instance of a recurrence event
     *
     * @param entry Event containing the main UUID, where the instance will be deleted from
     * @param recurrenceStartDay Date of the instance to delete
     */
    fun deleteRecurrenceInstance(entry: Event, recurrenceStartDay: CalendarDay)
}
