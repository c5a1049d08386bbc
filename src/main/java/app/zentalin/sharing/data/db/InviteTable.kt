/*
 * Room row for the "invite" table, one record per sharing invite with its token, links, expiry,
 * accepted users, read permissions and calendars.
 */
package app.zentalin.sharing.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.sharing.domain.models.AuthorizedUserId
import java.util.Date

/**
 * The Date and list fields pass through DatabaseTypeConverters whenever a row is stored or read.
 */
@Entity(tableName = "invite")
@TypeConverters(value = [DatabaseTypeConverters::class])
data class InviteTable(
    @PrimaryKey(autoGenerate = true) var id: Long,
    val token: String,
    val inviteUrl: String,
    val downloadUrl: String,
    val tokenExpiresAt: Date,
    val accepted: List<AuthorizedUserId>,
    val readPermissions: List<String>,
    val calendarIds: List<CalendarId>
) {
    companion object
}
