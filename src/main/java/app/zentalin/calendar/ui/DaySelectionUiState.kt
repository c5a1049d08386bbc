/*
 * Holds one snapshot of what the day selection screen shows: device calendar events, other entries
 * and whether an ad is shown.
 */
package app.zentalin.calendar.ui

data class DaySelectionUiState(
    val androidEvents: List<AndroidCalendarEvent> = emptyList(),
    val events: List<Any> = emptyList(),
    val showAd: Boolean = false,
)
