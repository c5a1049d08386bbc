/*
 * Screen state: Initial shows a placeholder until Content holds the owner user being edited with
 * its calendars, sync texts, change and loading flags and an optional error message.
 */
package app.zentalin.calendar.ui.detail

import app.zentalin.calendar.domain.models.OwnerUserWithCalendars

sealed interface OwnerUserDetailsUiState {
    data object Initial : OwnerUserDetailsUiState

    data class Content(
        val editingOwnerUser: OwnerUserWithCalendars,
        val syncStatusText: String,
        val lastSyncDateText: String,
        val hasChanged: Boolean,
        val removeCalendarLoading: Boolean,
        val errorMessage: String?,
        val doneLoading: Boolean,
    ) : OwnerUserDetailsUiState
}
