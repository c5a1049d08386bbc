/*
 * Lists the actions the authorized-user details screen can raise: two carry a Context, two name
 * the permission or calendar id to toggle, and one clears the error.
 */
package app.zentalin.sharing.ui.invites

import android.content.Context
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.sharing.domain.CalendarSharingPermission

sealed interface AuthorizedUserDetailsUiEvent {
    data class StopSharingConfirmed(val context: Context) : AuthorizedUserDetailsUiEvent
    data class SaveChanges(val context: Context) : AuthorizedUserDetailsUiEvent
    data class TogglePermission(val permission: CalendarSharingPermission) : AuthorizedUserDetailsUiEvent
    data class ToggleCalendarId(val calendarId: CalendarId) : AuthorizedUserDetailsUiEvent
    /**
     * Has no payload, so one shared instance serves every dispatch.
     */
    data object ClearErrorMessage : AuthorizedUserDetailsUiEvent
}
