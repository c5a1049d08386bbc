/*
 * Lists the user actions that the detail content passes to the view model's handleUiEvent. The
 * save and the confirmed-removal events carry an Android Context along with the action.
 */
package app.zentalin.calendar.ui.detail.shared

import android.content.Context

sealed interface SharedCalendarDetailsUiEvent {
    data class ChangeColor(val color: String) : SharedCalendarDetailsUiEvent
    data class SelectedEventTypesChangedShared(val selectedEventTypes: List<CalendarEventType>) :
        SharedCalendarDetailsUiEvent
    data object ClearErrorMessage : SharedCalendarDetailsUiEvent
    data class SaveChanges(val context: Context) : SharedCalendarDetailsUiEvent
    data class RemoveSharedSharedCalendarConfirmed(val context: Context) :
        SharedCalendarDetailsUiEvent

    data object CloseScreen : SharedCalendarDetailsUiEvent
}
