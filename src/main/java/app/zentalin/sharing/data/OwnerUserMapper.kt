/*
 * Maps owner users between the domain model and their table row, and builds an owner together with
 * its calendars. The row id comes from the caller and is not kept in the model.
 */
package app.zentalin.sharing.data

import app.zentalin.calendar.data.toDomain
import app.zentalin.calendar.domain.models.OwnerUser
import app.zentalin.calendar.domain.models.OwnerUserWithCalendars
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.sharing.data.db.OwnerUserTableWithCalendarTables

fun OwnerUser.toTable(id: Long): OwnerUserTable {
    return OwnerUserTable(
        id,
        userId,
        name,
        color
    )
}

fun OwnerUserTable.toDomain(): OwnerUser {
    return OwnerUser(
        userId,
        name,
        color
    )
}

fun OwnerUserTableWithCalendarTables.toDomain(): OwnerUserWithCalendars {
    // Calendars are sorted by name, in case-sensitive string order, before conversion.
    return OwnerUserWithCalendars(
        ownerUser.toDomain(),
        calendars.sortedBy { it.name }.map { it.toDomain() }
    )
}
