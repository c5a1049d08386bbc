/*
 * Holds the day-selection screen state. The defaults are empty event lists and both flags off.
 */
package app.zentalin.event.ui

import app.zentalin.event.domain.models.Event

data class DaySelectionUiState(
    val androidEvents: List<Event> = emptyList(),
    val events: List<Event> = emptyList(),
    val showAd: Boolean = false,
    val hasMultipleJobs: Boolean = false,
)
