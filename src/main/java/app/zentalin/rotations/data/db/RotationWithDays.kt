/*
 * Pairs a rotation with every day row whose rotationId equals its id.
 */
package app.zentalin.rotations.data.db

import androidx.room.Embedded
import androidx.room.Relation

data class RotationWithDays(
    @Embedded
    val rotation: RotationTable,

    @Relation(
        parentColumn = "id", // RotationTable.id
        entityColumn = "rotationId" // RotationDayTable.rotationId
    )
    val days: List<RotationDayTable>
)
