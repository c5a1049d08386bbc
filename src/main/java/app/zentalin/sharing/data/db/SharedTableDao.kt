/*
 * Base DAO for tables whose rows belong to a calendar, adding two raw deletes built on the
 * inherited tableName and execRawQuery.
 */
package app.zentalin.sharing.data.db

import app.zentalin.common.data.room.CloudSyncedTable
import androidx.room.Dao
import androidx.sqlite.db.SimpleSQLiteQuery

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.templates.data.db.CloudSyncableDao

/**
 * A DAO for [T]s with calendar-specific items, extending the [CloudSyncableDao] features.
 */
@Dao
abstract class SharedTableDao<T : CloudSyncedTable> : CloudSyncableDao<T>() {

    // Removes all rows whose calendar no longer exists in the 'calendar' table.
    open suspend fun cascadeItemsWithoutCalendar() {
        // The table name is spliced in as text because SQL placeholders cannot stand for
        // identifiers. A row survives only while its calendarId equals some id in "calendar".
        val query = SimpleSQLiteQuery(
            """
                DELETE FROM $tableName 
                WHERE calendarId NOT IN (
                    SELECT id FROM calendar
                ) 
            """.trimIndent()
        )
        execRawQuery(query)
    }

    open suspend fun deleteSharedItemsForOwner(ownerUserId: OwnerUserId, calendarId: CalendarId) {
        // Both ids are unwrapped through value and bound as arguments, and a row is removed only
        // when both the owner and the calendar match.
        val query = SimpleSQLiteQuery(
            """
                DELETE FROM $tableName WHERE ownerUserId = ? AND calendarId = ?
            """.trimIndent(),
            arrayOf(ownerUserId.value, calendarId.value)
        )
        execRawQuery(query)
    }
}
