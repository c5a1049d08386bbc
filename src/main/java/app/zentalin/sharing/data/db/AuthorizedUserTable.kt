/*
 * Room entity with one authorized user per row of authorized_user; the DAO stores its two list
 * columns as text.
 */
package app.zentalin.sharing.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import app.zentalin.calendar.domain.CalendarId
import androidx.room.PrimaryKey
import app.zentalin.sharing.domain.models.AuthorizedUserId

/**
 * Leave id at 0 on new rows; the DAO's insert turns 0 into NULL so SQLite generates an id.
 */
@Entity(tableName = "authorized_user")
data class AuthorizedUserTable(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,

    @ColumnInfo(name = "userId")
    val userId: AuthorizedUserId,

    val firstName: String,
    val lastName: String,
    val unread: Boolean,
    val readPermissions: List<String>,
    val calendarIds: List<CalendarId>,
)
