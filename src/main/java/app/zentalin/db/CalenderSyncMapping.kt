/*
 * Holds a calendar entry's stored fields and turns them into absolute times. startDate combines
 * the day number with the start offset in the given zone, or the default zone when null, and
 * endDate shifts that start by eventDuration.
 */
package app.zentalin.db

import app.zentalin.dateByAddingTimeInterval
import app.zentalin.model.CalendarDay
import app.zentalin.util.TimeInterval
import java.time.LocalDateTime
import java.util.Date
import java.util.TimeZone

interface CalenderSyncMapping {
    fun calendarEntryUuid(): String
    fun calendarEntryTitle(): String
    fun calendarEntryCalendarName(): String?
    fun calendarEntryStartTime(): Double
    fun calendarEntryEndTime(): Double
    fun calendarEntryDate(): Int
    fun calendarEntryAllDay(): Boolean

    fun startDate(timeZone: TimeZone?): Date {
        val dateComponents = CalendarDay(calendarEntryDate())
        val time = TimeInterval(calendarEntryStartTime())

        // Only hours and minutes are taken, so any seconds in the start offset are dropped.
        val startDate = LocalDateTime.of(
            dateComponents.year, dateComponents.month, dateComponents.number,
            time.getHourComponent(), time.getMinuteComponent()
        )

        val targetTimeZone = timeZone ?: TimeZone.getDefault()
        return Date.from(startDate.atZone(targetTimeZone.toZoneId()).toInstant())
    }

    fun eventDuration(): TimeInterval {
        val start = calendarEntryStartTime()
        val end = calendarEntryEndTime()

        // Equal times mean a whole day, and an earlier end wraps past midnight: for example, start
        // 79200 and end 7200 give 7200 + 86400 − 79200 = 14400 seconds.
        val duration = when {
            start == end -> 24 * 3600.0 // whole day
            end < start -> end + 24 * 3600.0 - start
            else -> end - start
        }

        return TimeInterval(duration)
    }

    fun endDate(timeZone: TimeZone?): Date {
        return startDate(timeZone).dateByAddingTimeInterval(eventDuration())
    }
}
