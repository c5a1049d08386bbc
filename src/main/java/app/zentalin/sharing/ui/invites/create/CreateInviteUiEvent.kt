/*
 * Actions the invite-creation UI can send: toggling a sharing permission or a calendar by its id,
 * asking to create a link, or declining notifications inside the app.
 */
package app.zentalin.sharing.ui.invites.create

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.sharing.domain.CalendarSharingPermission

sealed interface CreateInviteUiEvent {
    data class TogglePermission(val permission : CalendarSharingPermission): CreateInviteUiEvent
    data class ToggleCalendarId(val calendarId: CalendarId): CreateInviteUiEvent
    data object CreateLink: CreateInviteUiEvent
    data object DenyNotificationsInApp: CreateInviteUiEvent
}
