/*
 * Refreshes calendars from the server and links local events and templates to them.
 * updateCalendars fetches the list through the API and maps each calendar to a domain update. The
 * cloud sync repository then replaces the stored calendars, and items without a calendar are
 * assigned one. Any throwable along the way sets the sync status of all calendars to error, is
 * logged, and comes back as a failure result instead of propagating.
 */
package app.zentalin.calendar.domain

import app.zentalin.calendar.data.toDomainUpdate
import app.zentalin.calendar.data.api.CalendarApi
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.calendar.domain.models.CalendarCloudUpdate
import app.zentalin.cloud.domain.CloudSyncRepository
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.utils.Log
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.templates.domain.TemplateRepository

class CalendarService(
    private val calendarApi: CalendarApi,
    private val cloudSyncRepository: CloudSyncRepository,
    private val eventRepository: ZentalinEventRepository,
    private val templateRepository: TemplateRepository,
    private val calendarRepository: CalendarRepository,
) {

    suspend fun updateCalendars(): Result<List<Calendar>> {
        return try {
            val calendars = calendarApi.getCalendars()
            val domainCalendars = calendars.map { it.toDomainUpdate(null) }
            val newCalendars = cloudSyncRepository.replaceCalendarsFromCloud(domainCalendars)
            // cascade calendars to elements without calendar
            cascadeElementsWithoutCalendar()
            Result.success(newCalendars)
        } catch (e: Throwable) {
            calendarRepository.updateAllCalendarsSyncStatus(SyncStatus.error)
            Log.e(e)
            Result.failure(e)
        }
    }

    /**
     * Cascades events first, then templates; it is public, so callers can run it apart from a
     * refresh.
     */
    suspend fun cascadeElementsWithoutCalendar() {
        eventRepository.cascadeItemsWithoutCalendar()
        templateRepository.cascadeItemsWithoutCalendar()
    }

}
