package app.zentalin.event.domain

import android.accounts.Account
import android.content.ContentValues
import android.net.Uri
import app.zentalin.calendar.domain.models.Calendar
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

    fun visibleCalendarIds(): Set<Long>

    /** Request a sync of the given accounts. */
    fun requestSync(accounts: Set<Account>)

    suspend fun findEventsForCalendarsInRange(
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
        calendarIds: Set<Long>,
    ): List<AndroidEventWithInstances>

    suspend fun findMatchingEventsInRange(
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
        calendarIds: Set<Long>,
        limit: Int,
        matching: (AndroidEventWithInstances) -> Boolean,
    ): List<AndroidEventWithInstances>

    /**
     * The returned Uri is nullable, so callers must handle a null result.
     */
    suspend fun updateExportEvent(event: AndroidEvent, zentalinUUID: String, timeZone: TimeZone): Uri?

    suspend fun isRecurringRootEvent(event: Event): Boolean

    /**
     * The result is keyed by event UUID string, each mapped to its instances within the range.
     */
    suspend fun findOccurrences(
        eventUuids: List<String>,
        calendarIds: Set<Long>,
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
    ): Map<String, List<EventInstance>>

    fun getCalendars(): List<Calendar>

    suspend fun getLastUsedEventCalendar(): Long?

    fun getAllCalendarsCached(): StateFlow<List<Calendar>>

    fun findEventByZentalinId(zentalinUUID: String, calendarIds: List<Long>): AndroidEvent?

    fun findExportEventsAt(startDate: Date?, calendarIds: List<Long>): List<AndroidEventWithDuration>

    /**
     * Only builds the values. Writing them is a separate step through bulkInsertExportEvents.
     */
    fun createExportEventContentValues(event: AndroidEvent, zentalinUUID: String, timeZone: TimeZone): ContentValues
    /**
     * Both bulk calls report their outcome as a Boolean, which callers should check.
     */
    fun bulkInsertExportEvents(contentValues: Array<ContentValues>): Boolean
    fun bulkDeleteExportEvents(eventIds: Set<Long>): Boolean

    /**
     * Refresh calendars and permissions.
     */
    fun refresh()
}
