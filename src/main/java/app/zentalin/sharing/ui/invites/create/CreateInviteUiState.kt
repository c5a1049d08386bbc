/*
 * States the invite-creation screen can take: loading, setup with calendar lists and current
 * selections, a created invite, or an error.
 */
package app.zentalin.sharing.ui.invites.create

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.sharing.domain.CalendarSharingPermission
import app.zentalin.sharing.domain.models.Invite

sealed interface CreateInviteUiState{
    data object Loading: CreateInviteUiState
    data class Setup(
        val jobs: List<Calendar> = emptyList(),
        val calendars: List<Calendar> = emptyList(),
        val selectedPermissions: List<CalendarSharingPermission> = emptyList(),
        val selectedCalendarIds: List<CalendarId> = emptyList(),
        val didDenyNotificationsBefore: Boolean = false
    ): CreateInviteUiState
    data class InviteCreated(val invite: Invite): CreateInviteUiState

    /**
     * The error is nullable, so code showing this state cannot assume a cause is present.
     */
    data class InviteError(val error: Throwable?): CreateInviteUiState

    /**
     * Inputs does not implement CreateInviteUiState, so it cannot be used as a screen state
     * itself.
     */
    data class Inputs(
        val selectedPermissions: List<CalendarSharingPermission> = emptyList(),
        val selectedCalendarIds: List<CalendarId> = listOf(Calendar.DefaultJobCalendarId),
        val loading: Boolean = false,
        val invite: Invite? = null,
        val error: Throwable? = null,
    )
}
