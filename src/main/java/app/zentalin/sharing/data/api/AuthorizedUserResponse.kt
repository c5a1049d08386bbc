package app.zentalin.sharing.data.api

import app.zentalin.sharing.domain.CalendarSharingPermission

// API response
data class AuthorizedUserResponse (
    val authorizedUserId: String,
    val firstName: String,
    val lastName: String,
    val readPermissions: List<CalendarSharingPermission>,
    val calendarIds: List<String>,
    val unread: Boolean
) {
}
