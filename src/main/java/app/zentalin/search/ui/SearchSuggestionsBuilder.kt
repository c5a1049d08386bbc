package app.zentalin.search.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import app.zentalin.event.domain.models.Event
import app.zentalin.search.domain.EventDateKeywords
import java.util.Locale

/**
 * Builds the suggestion row from a list of events.
 *
 * Two sources, used together: every event's title, and date words (weekday / month names,
 * case-insensitively prefix-matched against the query and filtered to days present in the events).
 * Titles are ordered by match rank, then by how often they occur, then by first appearance; matched
 * date words are inserted before titles. Duplicate titles collapse into one suggestion.
 * `maxSuggestions` bounds the row.
 */
class SearchSuggestionsBuilder(
    private val maxSuggestions: Int = 10,
    private val dateSymbols: EventDateKeywords.Symbols = EventDateKeywords.Symbols(),
    private val locale: Locale = Locale.getDefault(),
) {
    /** Weekday and month names, deduplicated case-insensitively and capitalized. */
    private val dateKeywords: List<String> =
        (dateSymbols.weekdays + dateSymbols.months)
            .distinctBy { it.lowercase(locale) }
            .map { it.replaceFirstChar { char -> char.titlecase(locale) } }

    /**
     * Titles equal to the query, in any case, are dropped. The rest are sorted by RankedTitle's
     * order.
     */
    fun makeSuggestions(events: List<Event>, query: String): List<SearchSuggestionItem> {
        val titles = rankedTitles(events, query)
            .filterNot { it.title.equals(query, ignoreCase = true) }
            .sorted()
        val titleKeys = titles.map { it.title.lowercase(locale) }.toSet()
        // Date words that already appear as a title are left out, compared in lowercase.
        val dates = matchingDateKeywords(query, titleKeys, eventDateKeywords(events))

        // Date words come first, so enough of them can push every title past maxSuggestions.
        return (dates.map { SearchSuggestionItem("dateKeyword-${it.lowercase(locale)}", highlightedTitle(it, query)) } +
            titles.map { SearchSuggestionItem(it.id, highlightedTitle(it.title, query)) })
            .take(maxSuggestions)
    }

    /** Date-word suggestions: case-insensitive prefix match, not already a title, only days present in the events. */
    private fun matchingDateKeywords(query: String, excludedTexts: Set<String>, eventDateKeywords: Set<String>): List<String> {
        // An empty query offers no date words, but titles are still listed.
        if (query.isEmpty()) return emptyList()
        return dateKeywords.filter { word ->
            !word.equals(query, ignoreCase = true) &&
                word.lowercase(locale) !in excludedTexts &&
                word.lowercase(locale) in eventDateKeywords &&
                word.startsWith(query, ignoreCase = true)
        }
    }

    /**
     * Words are looked up here in lowercase, so only lowercase entries can ever match.
     */
    private fun eventDateKeywords(events: List<Event>): Set<String> =
        buildSet {
            events.forEach { event ->
                val keywords = EventDateKeywords(
                    startDay = event.startDay,
                    endDay = event.endDay,
                    symbols = dateSymbols,
                )
                addAll(keywords.weekdays)
                addAll(keywords.months)
            }
        }

    /** Titles tallied over the events, each tagged with the id of its first event and its first-seen position. */
    private fun rankedTitles(events: List<Event>, query: String): List<RankedTitle> {
        val titles = mutableListOf<RankedTitle>()
        val indexes = mutableMapOf<String, Int>()

        // An event repeated in the list counts once toward its title's tally.
        for (event in events.distinctBy { it.uuid }) {
            if (event.title.isBlank()) continue
            // Keyed by exact title, so titles differing only in case stay separate suggestions,
            // each with its own count.
            val index = indexes[event.title]
            if (index != null) {
                titles[index].count += 1
            } else {
                indexes[event.title] = titles.size
                // The first event with a title supplies the suggestion id. firstIndex equals the
                // title's slot in the list.
                titles += RankedTitle(
                    id = event.uuid,
                    title = event.title,
                    count = 1,
                    rank = TitleMatchRank.of(event.title, query),
                    firstIndex = titles.size,
                )
            }
        }

        return titles
    }

    /** Bolds the first case-insensitive occurrence of [query] within [title]. */
    private fun highlightedTitle(title: String, query: String): AnnotatedString {
        // No bold for an empty query or a title that doesn't contain it.
        val range = query.takeIf { it.isNotEmpty() }?.let { title.indexOf(it, ignoreCase = true) }
        return buildAnnotatedString {
            append(title)
            if (range != null && range >= 0) {
                addStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold),
                    start = range,
                    end = range + query.length,
                )
            }
        }
    }

    /** A title with its tally: equal titles collapse into one suggestion, so each carries how many events use it. */
    private class RankedTitle(
        val id: String,
        val title: String,
        var count: Int,
        val rank: TitleMatchRank,
        val firstIndex: Int,
    ) : Comparable<RankedTitle> {
        /**
         * Lower rank comes first, then more events, then earlier appearance. For query "N",
         * "Night" on 3 events precedes "Nap" on 1, since both are ExactCasePrefix.
         */
        override fun compareTo(other: RankedTitle): Int =
            compareValuesBy(this, other, RankedTitle::rank, { -it.count }, RankedTitle::firstIndex)
    }

    /**
     * Declaration order is the ranking order, so reordering entries reorders suggestions.
     */
    private enum class TitleMatchRank {
        ExactCasePrefix,
        Prefix,
        ExactCaseContained,
        Contained,
        Unmatched,

        ;

        companion object {
            fun of(title: String, query: String): TitleMatchRank =
                when {
                    // On an empty query every title ties, so count and first appearance decide the
                    // order. With query "day", "Daytime" is Prefix and "Holiday" is
                    // ExactCaseContained.
                    query.isEmpty() || title.startsWith(query) -> ExactCasePrefix
                    title.startsWith(query, ignoreCase = true) -> Prefix
                    title.contains(query) -> ExactCaseContained
                    title.contains(query, ignoreCase = true) -> Contained
                    else -> Unmatched
                }
        }
    }
}
