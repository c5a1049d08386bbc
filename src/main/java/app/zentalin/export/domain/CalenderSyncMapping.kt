/*
 * Domain record of a calendar entry mapping, storing the date as an Int and times as Doubles that
 * startDate combines into a java.util.Date.
 */
package app.zentalin.export.domain

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.TimeInterval
import java.time.LocalDateTime
import java.util.Date
import java.util.TimeZone

data class CalenderSyncMapping(
    private val id: Long = 0,
    val calendarEntryUuid: String,
    val calendarEntryTitle: String,
    val calendarEntryCalendarName: String?,
    val calendarEntryStartTime: Double,
    val calendarEntryEndTime: Double,
    val calendarEntryDate: Int,
    val calendarEntryAllDay: Boolean
) {
    // Start of the entry in the given time zone, or the device's default zone when none is given
    fun startDate(timeZone: TimeZone?): Date {
        val timeZone = timeZone ?: TimeZone.getDefault()
        val theDate = CalendarDay(calendarEntryDate)
        val startExportTime = TimeInterval(calendarEntryStartTime)
        // Seconds are set to 0 because only hour and minute are passed; a wall time inside a
        // daylight-saving gap is shifted later by atZone.
        val dateTime = LocalDateTime.of(
            theDate.year,
            theDate.month,
            theDate.number,
            startExportTime.hourComponent,
            startExportTime.minuteComponent
        ).atZone(timeZone.toZoneId())
        return Date.from(dateTime.toInstant())
    }
}
