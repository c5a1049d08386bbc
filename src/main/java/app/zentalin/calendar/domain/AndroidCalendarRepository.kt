/*
 * Adds device-calendar operations to the default repository: permission checks, listing calendars,
 * and exporting app events into a chosen calendar. createExportEventContentValues builds the rows
 * for one export event in a given calendar and time zone, and arrays of those rows feed
 * bulkInsertExportEvents. The find, update and bulk-delete methods then act on those exported
 * events, and requestSync takes a set of changed events.
 */
package app.zentalin.calendar.domain

import android.content.ContentValues
import app.zentalin.calendar.data.android.AndroidEvent
import app.zentalin.calendar.domain.models.Event
import app.zentalin.common.data.realm.EventCalendar
import java.util.Date
import java.util.TimeZone

interface AndroidCalendarRepository: DefaultCalendarRepository {

    fun checkPermissions(): Boolean

    fun getAllCalendarsCached(): List<EventCalendar>

    fun getCalendars(): List<EventCalendar>

    fun defaultEventCalendar(): EventCalendar

    fun createExportEventContentValues(
        event: AndroidEvent,
        calendarId: String,
        timeZone: TimeZone
    ): ContentValues

    suspend fun updateExportEvent(
        exportEvent: AndroidEvent,
        calendarId: String?,
        timeZone: TimeZone?
    )

    fun findExportEventsAt(date: Date?, metadata: List<Metadata?>): MutableList<AndroidEvent?>

    fun bulkDeleteExportEvents(events: Set<Event?>?): Boolean

    fun bulkInsertExportEvents(eventContentValues: Array<ContentValues?>?): Boolean

    fun findEventByZentalinId(id: String?, metadata: List<Metadata?>?): AndroidEvent?

    fun requestSync(events: Set<Event?>)

    suspend fun isRecurringRootEvent(event: Event?): Boolean

	fun refresh()

}
