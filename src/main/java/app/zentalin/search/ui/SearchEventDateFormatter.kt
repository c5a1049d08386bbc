/*
 * Builds the date-and-time subtitle for an event in search results. displayEventDateAndTime
 * chooses a single-day or multi-day layout and labels each end through relativeDayString. It then
 * appends either the all-day string or the time range plus the working duration. relativeDayString
 * picks between a relative word, a weekday, a weekday with month and day, or a short numeric date,
 * based on the distance from today. The pattern formatters are built once, at construction, from
 * the default locale.
 */
package app.zentalin.search.ui

import android.content.Context
import android.icu.text.DisplayContext
import android.icu.text.RelativeDateTimeFormatter
import android.icu.util.ULocale
import android.text.format.DateFormat

import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.endTimeFormatted
import app.zentalin.event.domain.models.startTimeFormatted
import app.zentalin.event.domain.models.workingDuration
import app.zentalin.search.domain.toLocalDate

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

class SearchEventDateFormatter(
    private val context: Context,
) {
    /**
     * Captured once, so a later change to the default locale does not reach an existing instance
     * or its formatters.
     */
    private val locale = Locale.getDefault()
    private val relativeDayFormatter = RelativeDateTimeFormatter.getInstance(
        ULocale.forLocale(locale),
        null,
        RelativeDateTimeFormatter.Style.LONG,
        DisplayContext.CAPITALIZATION_FOR_BEGINNING_OF_SENTENCE,
    )
    /**
     * These are skeletons, not literal patterns: formatter() turns each into the locale's
     * preferred field order and separators.
     */
    private val weekdayFormatter: DateTimeFormatter = "EEE".formatter()
    private val weekdayMonthDayFormatter: DateTimeFormatter = "EEEMMMd".formatter()
    private val shortDateFormatter: DateTimeFormatter = "yyMMdd".formatter()

    fun displayEventDateAndTime(event: Event, today: LocalDate = LocalDate.now()): String {
        val startDay = relativeDayString(event.startDay, today)
        val allDayString = context.getString(R.string.all_day)
        // If both ends map to the same date value, one day label is shown; otherwise the start and
        // end are each labelled.
        val singleDay = event.startDay.toDateInt() == event.endDay.toDateInt()

        return if (singleDay) {
            if (event.allDay) {
                "$startDay • $allDayString"
            } else {
                "$startDay, ${event.startTimeFormatted(context)} - ${event.endTimeFormatted(context)} • ${event.duration()}"
            }
        } else {
            val endDay = relativeDayString(event.endDay, today)
            if (event.allDay) {
                "$startDay - $endDay • $allDayString"
            } else {
                "$startDay, ${event.startTimeFormatted(context)} - $endDay, ${event.endTimeFormatted(context)} • ${event.duration()}"
            }
        }
    }

    private fun Event.duration(): String {
        return workingDuration().formattedDurationHours(context)
    }

    private fun relativeDayString(day: CalendarDay, today: LocalDate): String {
        val date = day.toLocalDate()
        // Signed day count: negative for past dates. For example, a date three days ahead skips
        // the -1, 0 and 1 branches and lands in -6..6, so only the weekday is shown.
        val days = ChronoUnit.DAYS.between(today, date)

        return when (days) {
            -1L -> relativeDayFormatter.format(
                RelativeDateTimeFormatter.Direction.LAST,
                RelativeDateTimeFormatter.AbsoluteUnit.DAY,
            )
            0L -> relativeDayFormatter.format(
                RelativeDateTimeFormatter.Direction.THIS,
                RelativeDateTimeFormatter.AbsoluteUnit.DAY,
            )
            1L -> relativeDayFormatter.format(
                RelativeDateTimeFormatter.Direction.NEXT,
                RelativeDateTimeFormatter.AbsoluteUnit.DAY,
            )
            in -6L..6L -> weekdayFormatter.format(date)
            else -> when {
                // This covers dates beyond a week but inside a month either way, such as 20 days
                // ahead. The strict isAfter and isBefore checks send a date exactly one month away
                // to the short numeric form.
                date.isAfter(today.minusMonths(1)) && date.isBefore(today.plusMonths(1)) ->
                    weekdayMonthDayFormatter.format(date)
                else -> shortDateFormatter.format(date)
            }
        }
    }

    /**
     * Asks the platform for the best locale pattern containing the skeleton's fields, then
     * compiles it for the same locale.
     */
    private fun String.formatter(): DateTimeFormatter {
        val pattern = DateFormat.getBestDateTimePattern(locale, this)
        return DateTimeFormatter.ofPattern(pattern, locale)
    }
}
