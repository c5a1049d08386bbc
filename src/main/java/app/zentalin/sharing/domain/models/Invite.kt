/*
 * Holds an invite token with its expiry date, invite and download URLs, accepted entries, and the
 * read permissions and calendar ids it carries.
 */
package app.zentalin.sharing.domain.models

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.sharing.domain.CalendarSharingPermission
import java.util.Date

data class Invite(
    val token: String,
    val inviteUrl: String,
    val downloadUrl: String,
    val tokenExpiresAt: Date,
    val accepted: List<AuthorizedUserId>,
    val readPermissions: List<CalendarSharingPermission>,
    val calendarIds: List<CalendarId>

)
