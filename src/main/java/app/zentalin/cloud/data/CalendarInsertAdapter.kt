/*
 * Binds one CalendarTable to a single INSERT OR IGNORE on the calendar table, turning each field
 * into the SQLite type of its column. Room prepares the statement from createQuery and then calls
 * bind for each entity, so the placeholder numbers in bind must follow the column order of the
 * query string. Nullable text fields become SQL NULL, enums go through DatabaseTypeConverters, and
 * booleans are stored as 1 or 0.
 */
package app.zentalin.cloud.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.common.data.room.DatabaseTypeConverters

class CalendarInsertAdapter internal constructor() : EntityInsertAdapter<CalendarTable>() {
    /**
     * nullif(?, 0) turns an id of 0 into NULL, and OR IGNORE makes a row that breaks a constraint
     * get skipped instead of raising an error.
     */
    override fun createQuery(): String =
        "INSERT OR IGNORE INTO `calendar` (`id`,`syncStatus`,`lastSyncDate`,`name`,`type`,`color`,`ownerUserId`,`selected`,`reSyncDate`,`lastSyncSchemaVersion`,`calendarId`,`cloudId`,`cloudInSync`,`localLastModified`,`cloudLastModified`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: CalendarTable) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, DatabaseTypeConverters.fromSyncStatus(entity.syncStatus))
        val lastSyncDate = entity.lastSyncDate
        if (lastSyncDate == null) {
            statement.bindNull(3)
        } else {
            statement.bindText(3, lastSyncDate)
        }
        statement.bindText(4, entity.name)
        statement.bindLong(5, DatabaseTypeConverters.fromCalendarType(entity.type).toLong())
        statement.bindText(6, entity.color)
        val ownerUserId: String? = entity.ownerUserId?.value
        if (ownerUserId == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, ownerUserId)
        }
        statement.bindLong(8, if (entity.selected) 1L else 0L)
        val reSyncDate = entity.reSyncDate
        if (reSyncDate == null) {
            statement.bindNull(9)
        } else {
            statement.bindText(9, reSyncDate)
        }
        statement.bindLong(10, entity.lastSyncSchemaVersion.toLong())
        // calendarId is unwrapped from its inline class, and a null here throws
        // IllegalStateException, so the statement is never run for this entity.
        val calendarId: String? = entity.calendarId?.value
        if (calendarId == null) {
            error("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
        }
        statement.bindText(11, calendarId)
        val cloudId = entity.cloudId
        if (cloudId == null) {
            statement.bindNull(12)
        } else {
            statement.bindText(12, cloudId)
        }
        statement.bindLong(13, if (entity.cloudInSync) 1L else 0L)
        // Both modification stamps are bound as doubles, and the DAO compares them as
        // localLastModified > cloudLastModified.
        statement.bindDouble(14, entity.localLastModified)
        statement.bindDouble(15, entity.cloudLastModified)
        statement.bindLong(16, if (entity.deleted) 1L else 0L)
    }
}
