/*
 * Lists the actions the calendar edit screen can report: finishing, renaming, changing the color,
 * marking an authorized user as seen, sending read status and confirming deletion.
 */
package app.zentalin.calendar.ui.edit

import app.zentalin.sharing.domain.models.AuthorizedUser

sealed interface EditCalendarUiEvent {
    data object Done : EditCalendarUiEvent
    data class ChangeName(val name: String) : EditCalendarUiEvent
    data class ChangeColor(val color: String) : EditCalendarUiEvent
    data class AuthorizedUserSeen(val authorizedUser: AuthorizedUser) : EditCalendarUiEvent
    data object SendAuthorizedUsersRead : EditCalendarUiEvent
    data object ConfirmDeleteCalendar : EditCalendarUiEvent
}
