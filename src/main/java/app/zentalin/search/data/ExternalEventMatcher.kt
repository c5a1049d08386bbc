/*
 * Decides whether an external event fits a free-text query by parsing the query once, at
 * construction, into tokens. Each token keeps its normalized text plus the day, weekday, month and
 * year numbers it could denote. matches needs every token to hit some text or date.
 * titleMatchCount only counts the tokens found in the title.
 */
package app.zentalin.search.data

import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.EventType
import app.zentalin.search.domain.EventDateKeywords
import app.zentalin.search.domain.searchValue
import app.zentalin.search.domain.searchNormalized
import app.zentalin.search.domain.searchWords
import app.zentalin.search.domain.toLocalDate
import java.time.LocalDate

/**
 * Matches external events against a search query, token by token, using their texts and dates.
 */
internal class ExternalEventMatcher(
    query: String,
    years: IntRange,
    symbols: EventDateKeywords.Symbols = EventDateKeywords.Symbols(),
) {
    private val tokens: List<Token> = run {
        val normalizedQuery = query.searchNormalized().trim()
        // If splitting finds no words in a non-empty string, the whole string becomes one token.
        // An empty query gives no tokens, so matches returns true for every event.
        val words = normalizedQuery.searchWords().ifEmpty { listOfNotNull(normalizedQuery.takeIf(String::isNotEmpty)) }
        val weekdays = symbols.weekdays.map(String::searchNormalized)
        val shortWeekdays = symbols.shortWeekdays.map(String::searchNormalized)
        val months = symbols.months.map(String::searchNormalized)
        val shortMonths = symbols.shortMonths.map(String::searchNormalized)

        // Month candidates merge name-prefix indices with a plain number in 1..12, so the token
        // "3" marks both day 3 and month 3.
        words.map { token ->
            Token(
                text = token,
                days = token.matchingNumbers(1..31),
                weekdays = token.matchingIndices(weekdays, shortWeekdays),
                months = token.matchingIndices(months, shortMonths) + token.matchingNumbers(1..12),
                years = token.matchingYears(years),
            )
        }
    }

    /** Whether every query token matches the title, note, location, event kind, or start/end date. */
    fun matches(
        title: String,
        note: String?,
        location: String?,
        startDay: CalendarDay,
        endDay: CalendarDay,
    ): Boolean {
        val normalizedTitle = title.searchNormalized()
        val texts = lazy { normalizedTexts(note, location) }
        val dates = lazy { listOf(startDay.toLocalDate(), endDay.toLocalDate()).distinct() }

        // Tokens may match different fields. The lazy texts are built only when some token is
        // missing from the title. The dates are built only for tokens that denote a date part.
        return tokens.all { token ->
            token.text in normalizedTitle ||
                texts.value.any { token.text in it } ||
                (token.matchesDates && dates.value.any(token::matches))
        }
    }

    /** Number of query tokens that appear in the event title. */
    fun titleMatchCount(title: String): Int {
        val normalizedTitle = title.searchNormalized()
        return tokens.count { it.text in normalizedTitle }
    }

    /**
     * The kind text is always the search value of EventType.Event, whatever the event.
     */
    private fun normalizedTexts(note: String?, location: String?): List<String> =
        listOfNotNull(EventType.Event.searchValue, note, location)
            .filter(String::isNotEmpty)
            .map(String::searchNormalized)

    /**
     * Indices are 1-based: a token that starts names[2] or shortNames[2] yields 3. Weekday values
     * line up with dayOfWeek only if the lists start on Monday.
     */
    private fun String.matchingIndices(
        names: List<String>,
        shortNames: List<String>,
    ): Set<Int> = names.indices
        .filter { index -> names[index].startsWith(this) || shortNames.getOrNull(index)?.startsWith(this) == true }
        .map { it + 1 }
        .toSet()

    /**
     * With years 2000..2030, "20" matches every year by prefix, while "24" matches only 2024,
     * through the two-digit suffix rule.
     */
    private fun String.matchingYears(years: IntRange): Set<Int> = when {
        !all(Char::isDigit) -> emptySet()
        else -> years.filter { year ->
            year.toString().startsWith(this) || (length == 2 && year.toString().endsWith(this))
        }.toSet()
    }

    /**
     * "07" gives {7}, while "0", "32" or digits too long for an Int give nothing for 1..31.
     */
    private fun String.matchingNumbers(range: IntRange): Set<Int> = when {
        !all(Char::isDigit) -> emptySet()
        else -> toIntOrNull()?.takeIf { it in range }?.let { setOf(it) }.orEmpty()
    }

    private class Token(
        val text: String,
        private val days: Set<Int>,
        private val weekdays: Set<Int>,
        private val months: Set<Int>,
        private val years: Set<Int>,
    ) {
        val matchesDates: Boolean
            get() = days.isNotEmpty() || weekdays.isNotEmpty() || months.isNotEmpty() || years.isNotEmpty()

        fun matches(date: LocalDate): Boolean =
            date.dayOfMonth in days ||
                date.dayOfWeek.value in weekdays ||
                date.monthValue in months ||
                date.year in years
    }
}
