/*
 * Request body pairing the sharing permissions with the calendar ids.
 */
package app.zentalin.sharing.data.api

import app.zentalin.sharing.domain.CalendarSharingPermission

data class CreateInviteRequest (
    val readPermissions: List<CalendarSharingPermission>,
    val calendarIds: List<String>
)
