/*
 * Pairs one authorized user with already typed permissions, while the calendar ids stay raw
 * strings.
 */
package app.zentalin.sharing.data.api

import app.zentalin.sharing.domain.CalendarSharingPermission

data class UpdateAuthorizedUserPermissionsRequest(
    val authorizedUserId: String,

    val readPermissions: List<CalendarSharingPermission>,

    val calendarIds: List<String>,
)
