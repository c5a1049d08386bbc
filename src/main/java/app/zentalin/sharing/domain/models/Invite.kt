/*
 * Holds an invite token with its expiry date, invite and download URLs, accepted entries, and the
 * read permissions and calendar ids it carries.
 */
package app.zentalin.sharing.domain.models

import java.util.Date

data class Invite(
    val token: String,
    val inviteUrl: String,
    val downloadUrl: String,
    val tokenExpiresAt: Date,
    val accepted: List<String>,
    val readPermissions: List<Int>,
    val calendarIds: List<String>

)
