package app.zentalin.event.ui

/**
 * All defaults mean no events, no ad and at most one job.
 */
data class DaySelectionUiState(
    val androidEvents: List<Event> = emptyList(),
    val events: List<Event> = emptyList(),
    val showAd: Boolean = false,
    val hasMultipleJobs: Boolean = false,
)
