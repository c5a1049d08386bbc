/*
 * Events the detail content sends to the view model's handleUiEvent: toggling a calendar, changing
 * its color, clearing the error, and confirmed removal or saving, which both carry an Android
 * Context.
 */
package app.zentalin.calendar.ui.detail

import android.content.Context

import app.zentalin.calendar.domain.CalendarId

sealed interface OwnerUserDetailsUiEvent {
    data class ToggleSelected(val calendarId: CalendarId) : OwnerUserDetailsUiEvent
    data class ChangeColor(val color: String) : OwnerUserDetailsUiEvent
    data object ClearErrorMessage : OwnerUserDetailsUiEvent
    data class RemoveOwnerUserConfirmed(val context: Context) : OwnerUserDetailsUiEvent
    data class SaveChanges(val context: Context) : OwnerUserDetailsUiEvent
}
