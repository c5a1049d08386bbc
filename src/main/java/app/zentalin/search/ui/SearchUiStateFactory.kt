/*
 * Turns a search result into what the search screen shows: event rows sorted by date and time,
 * suggestions, and the row to scroll to. createContent builds a SearchResultContent from one
 * result, and create then merges that content with the current inputs into a SearchUiState. Row
 * formatting goes to SearchEventItemBuilder through the lambdas set up here, which use a shared
 * date formatter and string resources.
 */
package app.zentalin.search.ui

import android.content.Context
import app.zentalin.R
import app.zentalin.calendar.domain.models.accountNameLabel
import app.zentalin.common.utils.calendarColor
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.event.domain.models.Event

class SearchUiStateFactory(private val context: Context) {
    private val dateFormatter = SearchEventDateFormatter(context)
    private val eventItemBuilder = SearchEventItemBuilder(
        formatDateAndTime = { dateFormatter.displayEventDateAndTime(it) },
        formatNotesContext = { context.getString(R.string.search_match_notes, it) },
        formatLocationContext = { context.getString(R.string.search_match_location, it) },
        calendarLabel = { event ->
            if (event.isExternalEvent) {
                // Only external events get a calendar label. If the calendar has no account name
                // label, the row has no label at all.
                val label = event.calendar.accountNameLabel(context.resources)
                if (label == null) null else CalendarLabel(label, event.calendarColor())
            } else {
                null
            }
        }
    )
    private val suggestionsBuilder = SearchSuggestionsBuilder()

    fun createContent(searchResult: SearchResult?): SearchResultContent {
        val query = searchResult?.inputs?.query ?: ""
        val events = searchResult?.events ?: emptyList()
        // An empty query gives no result rows, but suggestions below are still built from whatever
        // events came back.
        val results = if (query.isEmpty()) {
            emptyList()
        } else {
            eventItemBuilder.makeItems(
                events.sortedWith(
                    compareBy<Event> { it.date }
                        .thenBy { if (it.allDay) 0.0 else it.startTime }
                ),
                query
            )
        }

        return SearchResultContent(
            searchResult = searchResult,
            results = results,
            suggestions = suggestionsBuilder.makeSuggestions(events, query),
            scrollTarget = searchResult?.let { scrollTarget(results, it) }
        )
    }

    fun create(
        inputs: SearchInputs,
        content: SearchResultContent?
    ): SearchUiState {
        val searchResult = content?.searchResult
        return SearchUiState(
            query = inputs.query,
            scope = inputs.scope,
            results = content?.results ?: emptyList(),
            suggestions = content?.suggestions ?: emptyList(),
            isSearching = searchResult == null ||
                searchResult.inputs != inputs ||
                !searchResult.isFinalResult,
            scrollTarget = content?.scrollTarget
        )
    }

    private fun scrollTarget(results: List<SearchEventItem>, searchResult: SearchResult): SearchScrollTarget? {
        // The target is the first row that is not in the past. If every row is past, it is the
        // last row. If there are no rows, there is no target.
        val item = results.firstOrNull { !it.isPast }
            ?: results.lastOrNull()
            ?: return null

        return SearchScrollTarget(
            itemId = item.id,
            inputs = searchResult.inputs,
            isFinalResult = searchResult.isFinalResult
        )
    }
}
