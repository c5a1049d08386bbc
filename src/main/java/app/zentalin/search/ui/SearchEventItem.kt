/*
 * Holds the display data for one search result row. Its id is read from the event's
 * occurrenceIdentifier on each access, not stored.
 */
package app.zentalin.search.ui

import androidx.compose.ui.text.AnnotatedString

import app.zentalin.event.domain.models.Event

data class SearchEventItem(
    val event: Event,
    val isPast: Boolean,
    val title: AnnotatedString,
    val subtitle: AnnotatedString,
    val calendarLabel: CalendarLabel?,
    val matchContext: AnnotatedString?,
) {
    val id: String
        get() = event.occurrenceIdentifier
}
