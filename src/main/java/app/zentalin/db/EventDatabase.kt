package app.zentalin.db

import app.zentalin.model.CalendarDay

/**
 * Event store built on BaseDatabase. A range observer gets the events grouped in a map with an Int
 * key per day, while a day observer gets a flat list. Each register call returns the observer
 * container for that registration.
 */
interface EventDatabase : BaseDatabase {
    /**
     * Returns the available calendars.
     */
    fun getCalendars(): List<EventCalendar>

    /**
     * Finds the events that occur on [day].
     */
    fun findEventsForDay(day: CalendarDay): List<Event>

    /**
     * @return <code>true</code> if the [event] is the root
     * of a recurring event set, otherwise false
     */
    fun isRecurringRootEvent(event: Event?): Boolean

    /**
     * Updates the visible calendars.
     */
    fun updateVisibleCalendars()

    /**
     * @return the default [EventCalendar].
     */
    fun defaultEventCalendar(): EventCalendar

    /**
     * Changes the event's length to go from [startTime] to [endTime],
     * on the days [startDay] to [endDay].
     */
    override fun updateStartEnd(
        event: Event,
        startTime: Double,
        endTime: Double,
        startDay: CalendarDay,
        endDay: CalendarDay
    )

    /**
     * Registers an observer on events in the given date range.
     * [onChange] receives the events grouped by day.
     *
     * @return the observer container
     */
    fun registerRangeObserver(
        startDay: CalendarDay,
        endDay: CalendarDay,
        async: Boolean,
        onChange: ((dayMap: Map<Int, List<Event>>) -> Unit)
    ): EventObserverRange

    /**
     * Registers an observer on a single day.
     * [onChange] receives the events of that day.
     *
     * @return the observer container
     */
    fun registerDayObserver(
        day: CalendarDay,
        onChange: (events: List<Event>) -> Unit
    ): EventObserverDay
}
