/*
 * Turns a list of events and a raw query into SearchEventItem rows, with bold spans on matched
 * query words. makeItems normalizes the query once, then for each event finds the words that the
 * title does not contain. Those leftover words decide whether the date subtitle is bolded and
 * which excerpt from the note or location becomes the match context. Date text, context wording
 * and calendar labels come from the injected functions, so the builder only computes matches,
 * excerpts and highlight offsets.
 */
package app.zentalin.search.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.domain.models.Event
import app.zentalin.search.domain.EventDateKeywords
import app.zentalin.search.domain.SearchText
import app.zentalin.search.domain.searchNormalized
import app.zentalin.search.domain.searchWords
import app.zentalin.shared.domain.models.locationText
import java.time.LocalDate

internal class SearchEventItemBuilder(
    private val formatDateAndTime: (Event) -> String,
    private val formatNotesContext: (String) -> String,
    private val formatLocationContext: (String) -> String,
    private val calendarLabel: (Event) -> CalendarLabel?,
    private val dateSymbols: EventDateKeywords.Symbols = EventDateKeywords.Symbols(),
) {

    fun makeItems(
        events: List<Event>,
        query: String,
        today: CalendarDay = CalendarDay(LocalDate.now()),
    ): List<SearchEventItem> {
        // Words that normalize to empty are dropped before any matching.
        val queryWords = query.searchWords().map { it.searchNormalized() }.filter { it.isNotEmpty() }
        val todayInt = today.toDateInt()

        // isPast compares integer dates with a strict less-than, so an event dated today is not
        // past.
        return events.map { event ->
            val titleText = SearchText(event.title)
            // If the title holds every query word, this list is empty, so no match context is
            // built and the date is never bolded.
            val wordsMissingInTitle = queryWords.filterNot { titleText.contains(it) }
            SearchEventItem(
                event = event,
                isPast = event.date < todayInt,
                title = highlightedText(event.title, queryWords),
                subtitle = subtitle(event, wordsMissingInTitle),
                calendarLabel = calendarLabel(event),
                matchContext = matchContext(event, wordsMissingInTitle),
            )
        }
    }

    private fun subtitle(event: Event, wordsMissingInTitle: List<String>): AnnotatedString {
        val date = formatDateAndTime(event)
        return if (matchesDate(event, wordsMissingInTitle)) {
            AnnotatedString(
                text = date,
                spanStyles = listOf(AnnotatedString.Range(BOLD, 0, date.length)),
            )
        } else {
            AnnotatedString(date)
        }
    }

    private fun matchesDate(event: Event, wordsMissingInTitle: List<String>): Boolean {
        val otherFieldTexts = listOfNotNull(event.note, event.location?.locationText())
            .map { SearchText(it) }
        // A word counts toward the date only if neither the title, the note nor the location text
        // contains it; otherwise the match is credited to those fields.
        val wordsNotInOtherFields = wordsMissingInTitle.filter { word ->
            otherFieldTexts.none { it.contains(word) }
        }
        if (wordsNotInOtherFields.isEmpty()) return false
        val dateTerms = EventDateKeywords(event.startDay, event.endDay, dateSymbols).all.map { it.searchNormalized() }
        // This is a prefix test, so a partial word counts when any normalized date keyword starts
        // with it.
        return wordsNotInOtherFields.any { query ->
            dateTerms.any { it.startsWith(query) }
        }
    }

    private fun matchContext(
        event: Event,
        wordsMissingInTitle: List<String>,
    ): AnnotatedString? {
        if (wordsMissingInTitle.isEmpty()) return null
        // The note is tried first, and the location only when the note is null, empty or holds
        // none of the leftover words.
        return matchContext(
            eventField = event.note,
            queryWords = wordsMissingInTitle,
            format = formatNotesContext,
        ) ?: matchContext(
            eventField = event.location?.locationText(),
            queryWords = wordsMissingInTitle,
            format = formatLocationContext,
        )
    }

    private fun matchContext(
        eventField: String?,
        queryWords: List<String>,
        format: (String) -> String,
    ): AnnotatedString? {
        if (eventField.isNullOrEmpty()) return null
        val fieldText = SearchText(eventField)
        // The earliest start of any leftover word anchors the excerpt; if none occurs, the field
        // yields no context.
        val firstMatchIndex = queryWords
            .mapNotNull { fieldText.firstRangeOf(it)?.first }
            .minOrNull()
            ?: return null

        val snippet = this.snippet(eventField, firstMatchIndex)
        val context = format(snippet)
        // The formatter may wrap the snippet in extra text, so its position is found again.
        // Bolding is then limited to that stretch, which keeps label words from being highlighted.
        val snippetStart = context.lastIndexOf(snippet).coerceAtLeast(0)
        return highlightedText(
            text = context,
            queryWords = queryWords,
            highlightedRange = snippetStart until snippetStart + snippet.length,
        )
    }

    // Single-line excerpt around the match, with ellipses where the field was cut.
    private fun snippet(field: String, matchStart: Int): String {
        // With matchStart 50 and a 200-char field, the window is 30 until 120, so ellipses go on
        // both ends. A match at 5 gives start 0 and no leading ellipsis.
        val start = (matchStart - CONTEXT_LEADING_CHARS).coerceAtLeast(0)
        val end = (start + CONTEXT_TOTAL_CHARS).coerceAtMost(field.length)
        var snippet = field.substring(start, end).replace("\n", " ").trim()
        if (start > 0) snippet = "\u2026$snippet"
        if (end < field.length) snippet = "$snippet\u2026"
        return snippet
    }


    private fun highlightedText(
        text: String,
        queryWords: List<String>,
        highlightedRange: IntRange = text.indices,
    ): AnnotatedString {
        // Only this substring is searched, and each hit is shifted by the range start back into
        // text positions. range.last is inclusive, hence the +1 for the exclusive end.
        val highlightedTerm = text.substring(highlightedRange)
        val highlightedText = SearchText(highlightedTerm)
        return buildAnnotatedString {
            append(text)
            queryWords.forEach { query ->
                highlightedText.rangesOf(query).forEach { range ->
                    addStyle(
                        style = BOLD,
                        start = highlightedRange.first + range.first,
                        end = highlightedRange.first + range.last + 1,
                    )
                }
            }
        }
    }

    private companion object {
        val BOLD = SpanStyle(fontWeight = FontWeight.Bold)
        /**
         * The excerpt begins up to 20 chars before the match and takes at most 90 chars of the
         * field, ellipses excluded.
         */
        const val CONTEXT_LEADING_CHARS = 20
        const val CONTEXT_TOTAL_CHARS = 90
    }
}
