/*
 * Builds lowercase search keywords for a span of calendar days: localized weekday and month names
 * in full and short form, plus day, month and year numbers with and without zero padding. The
 * constructor expands the span into its dates once, derives each keyword list from them, and all
 * merges the lists without duplicates.
 */
package app.zentalin.search.domain

import app.zentalin.common.domain.model.CalendarDay
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.Month
import java.time.format.TextStyle
import java.util.Locale

/**
 * Weekday, month and numeric date keywords for every day from the start day to the end day.
 */
class EventDateKeywords(startDay: CalendarDay, endDay: CalendarDay, symbols: Symbols = Symbols()) {

    /**
     * Lowercased standalone weekday and month names.
     *
     * @param locale The locale used for the names.
     */
    class Symbols(locale: Locale = Locale.getDefault()) {
        val weekdays = DayOfWeek.entries.map {
            it.getDisplayName(TextStyle.FULL_STANDALONE, locale).lowercase(locale)
        }
        val shortWeekdays = DayOfWeek.entries.map {
            it.getDisplayName(TextStyle.SHORT_STANDALONE, locale).lowercase(locale)
        }
        val months = Month.entries.map {
            it.getDisplayName(TextStyle.FULL_STANDALONE, locale).lowercase(locale)
        }
        val shortMonths = Month.entries.map {
            it.getDisplayName(TextStyle.SHORT_STANDALONE, locale).lowercase(locale)
        }
    }

    /**
     * A start on or after the end yields only the start date, so the keyword lists are never
     * empty.
     */
    private val dates = coveredDates(startDay.toLocalDate(), endDay.toLocalDate())

    /**
     * Both this index and Symbols use DayOfWeek.entries order, Monday at 0 to Sunday at 6, so the
     * ordinals line up.
     */
    val weekdays = dates
        .flatMap { listOf(symbols.weekdays[it.dayOfWeek.ordinal], symbols.shortWeekdays[it.dayOfWeek.ordinal]) }
        .distinct()
    /**
     * monthValue is 1-based while the symbol lists are 0-based, hence the minus one.
     */
    val months = dates
        .flatMap { listOf(symbols.months[it.monthValue - 1], symbols.shortMonths[it.monthValue - 1]) }
        .distinct()
    /**
     * For example, 5 March 2024 gives 5, 05, 3, 03, 2024 and 24; these terms are exposed only
     * through all.
     */
    private val dateTerms = dates.flatMap {
        listOf(
            it.dayOfMonth.toString(), "%02d".format(Locale.ROOT, it.dayOfMonth),
            it.monthValue.toString(), "%02d".format(Locale.ROOT, it.monthValue),
            it.year.toString(), "%02d".format(Locale.ROOT, it.year % 100)
        )
    }
    val all = (weekdays + months + dateTerms).distinct()

    private fun coveredDates(start: LocalDate, end: LocalDate): List<LocalDate> {
        if (!end.isAfter(start)) return listOf(start)
        return generateSequence(start) { it.plusDays(1) }
            .takeWhile { !it.isAfter(end) }
            .toList()
    }

}
