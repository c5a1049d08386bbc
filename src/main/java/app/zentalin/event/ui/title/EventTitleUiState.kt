/*
 * Carries everything the title sheet shows: the typed title, flags for committing, pending
 * changes, autocomplete and the past-events button, and the events listed.
 */
package app.zentalin.event.ui.title

import app.zentalin.event.domain.models.Event

/**
 * UI state for [app.zentalin.event.ui.title.EventTitleSheetContent].
 */
data class EventTitleUiState(
    val title: String,
    val canCommit: Boolean,
    val hasChanges: Boolean,
    val showsAutocompleteList: Boolean,
    val showsPastEventsButton: Boolean,
    val pastEvents: List<Event>,
) {
    /**
     * Trimmed again on each read; for example, "  Dentist " gives "Dentist".
     */
    val trimmedTitle get() = title.trim()
}
