/*
 * Pairs one owner row with every CalendarTable row whose ownerUserId equals the owner's userId,
 * not its numeric id.
 */
package app.zentalin.sharing.data.db

import androidx.room.Embedded
import androidx.room.Relation
import app.zentalin.calendar.data.db.CalendarTable

data class OwnerUserTableWithCalendarTables(
    @Embedded val ownerUser: OwnerUserTable,

    @Relation(
        parentColumn = "userId",
        entityColumn = "ownerUserId"
    )
    val calendars: List<CalendarTable>
)
