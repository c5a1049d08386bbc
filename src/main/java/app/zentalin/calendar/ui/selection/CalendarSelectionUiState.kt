/*
 * Holds the calendars offered for selection as one immutable snapshot.
 */
package app.zentalin.calendar.ui.selection

import app.zentalin.calendar.domain.models.Calendar

data class CalendarSelectionUiState(
    val calendars: List<Calendar>
)
