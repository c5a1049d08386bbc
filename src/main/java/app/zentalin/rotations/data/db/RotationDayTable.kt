/*
 * One day of a rotation: its day number and template ids, tied to the parent rotation row.
 * Removing that row cascades to its days, but a soft delete does not.
 */
package app.zentalin.rotations.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

@Entity(
    foreignKeys = [
        ForeignKey(
            entity = RotationTable::class,
            parentColumns = ["id"],
            childColumns = ["rotationId"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class RotationDayTable(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val day: Int = 0,
    val templateIds: List<String>,
    @ColumnInfo(index = true) val rotationId: Long,
) {
    companion object
}
