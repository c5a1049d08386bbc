/*
 * Pairs a typed user id with first and last names, an unread flag, read permissions and calendar
 * ids.
 */
package app.zentalin.sharing.domain.models

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.sharing.domain.CalendarSharingPermission

data class AuthorizedUser(
    val userId: AuthorizedUserId,
    val firstName: String,
    val lastName: String,
    val unread: Boolean,
    val readPermissions: List<CalendarSharingPermission>,
    val calendarIds: List<CalendarId>
)
