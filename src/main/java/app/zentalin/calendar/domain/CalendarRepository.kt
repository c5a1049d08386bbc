/*
 * Defines the calendar data contract: Flow streams and one-shot suspend reads of calendars,
 * counts, colors and selected ids, plus suspend writes for creation, deletion, selection, names,
 * colors and sync status.
 */
package app.zentalin.calendar.domain

import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.cloud.domain.models.SyncStatus
import kotlinx.coroutines.flow.Flow

interface CalendarRepository {
    /**
     * Observe methods return Flows that callers collect for ongoing updates, while the matching
     * get methods suspend and return one snapshot.
     */
    fun observeCalendarsNotDeleted(): Flow<List<Calendar>>
    suspend fun getCalendars(): List<Calendar>

    fun observeCalendarsForTypeNotDeleted(type: CalendarType): Flow<List<Calendar>>
    suspend fun getCalendarsForTypeNotDeleted(type: CalendarType): List<Calendar>
    suspend fun getCalendarCountForTypeNotDeleted(type: CalendarType): Int
    fun observeCalendarCountForTypeNotDeleted(type: CalendarType): Flow<Int>
    suspend fun getCalendar(calendarId: CalendarId): Calendar?

    suspend fun findCalendarColors(type: CalendarType): List<String>

    suspend fun getSelectedCalendarIds(): List<CalendarId>
    fun observeSelectedCalendarIds(): Flow<List<CalendarId>>

    suspend fun createDefaultCalendars()
    suspend fun createCalendar(calendar: Calendar)
    suspend fun deleteCalendar(calendar: Calendar)

    suspend fun updateSelected(calendarId: CalendarId, selected: Boolean)

    /**
     * Overload that applies one selected value to a whole list of ids in a single call.
     */
    suspend fun updateSelected(calendarIds: List<CalendarId>, selected: Boolean)

    suspend fun getAllCalendarsSyncStatus(): List<SyncStatus>
    suspend fun updateAllCalendarsSyncStatus(syncStatus: SyncStatus)
    suspend fun updateCalendarNameAndColor(calendarId: CalendarId, newName: String, newColor: String)
}
