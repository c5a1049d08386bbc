/*
 * Room row for the "ownerUser" table, holding a calendar owner's user id, name and color under an
 * auto-assigned key.
 */
package app.zentalin.sharing.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.zentalin.calendar.domain.models.OwnerUserId

@Entity(
    tableName = "ownerUser",
)
data class OwnerUserTable(
    @PrimaryKey(autoGenerate = true) var id: Long,
    val userId: OwnerUserId,
    val name: String,
    val color: String,
) {
    companion object
}
