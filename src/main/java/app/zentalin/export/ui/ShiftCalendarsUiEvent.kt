/*
 * Events a shift-calendar screen sends back to its view model.
 */
package app.zentalin.export.ui

sealed interface ShiftCalendarsUiEvent {
    data class TargetCalendarChanged(
        val templateUuid: String,
        val targetCalendarId: String?,
    ) : ShiftCalendarsUiEvent
}
