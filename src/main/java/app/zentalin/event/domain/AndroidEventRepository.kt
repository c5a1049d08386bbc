package app.zentalin.event.domain

import android.accounts.Account
import android.content.ContentValues
import android.net.Uri
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.data.android.AndroidEvent
import app.zentalin.event.domain.models.Event
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.flow.StateFlow

/**
 * Extends EventRepository, so every shared event query is available here alongside the
 * Android-specific ones.
 */
interface AndroidEventRepository : EventRepository {

    /**
     * Check for calendar permissions.
     *
     * @return true if the app has calendar permissions
     */
    fun checkPermissions(): Boolean

    fun visibleCalendarIds(): Set<Int>

    /** Request a sync of the given accounts. */
    fun requestSync(accounts: Set<Account>)

    suspend fun findEventsForCalendarsInRange(
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
        calendarIds: Set<Long>,
    ): Map<Int, List<Event>>

    suspend fun findMatchingEventsInRange(
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
        calendarIds: Set<Int>?,
        limit: Int,
        matching: (Event) -> Boolean,
    ): List<Event>

    /**
     * The returned event is nullable, so callers must handle a null result.
     */
    suspend fun updateExportEvent(event: AndroidEvent, zentalinUUID: String, timeZone: TimeZone): Event?

    suspend fun isRecurringRootEvent(event: Event): Boolean

    /**
     * The result holds the instances of the given events within the range.
     */
    suspend fun findOccurrences(
        eventUuids: List<String>,
        calendarIds: Set<Int>?,
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
    ): List<Event>

    fun getCalendars(): List<EventCalendar>

    suspend fun getLastUsedEventCalendar(): Calendar?

    val allCalendarsCached: StateFlow<List<EventCalendar>>

    fun findEventByZentalinId(zentalinUUID: String, calendarIds: List<String>): AndroidEvent?

    fun findExportEventsAt(startDate: Date, calendarIds: List<String>): List<AndroidEvent>

    /**
     * Only builds the values. Writing them is a separate step through bulkInsertExportEvents.
     */
    fun createExportEventContentValues(event: AndroidEvent, zentalinUUID: String, timeZone: TimeZone): ContentValues
    /**
     * Both bulk calls report their outcome as a Boolean, which callers should check.
     */
    fun bulkInsertExportEvents(contentValues: Array<ContentValues>): Boolean
    fun bulkDeleteExportEvents(eventIds: Set<String>): Boolean

    /**
     * Refresh calendars and permissions.
     */
    fun refresh()
}
