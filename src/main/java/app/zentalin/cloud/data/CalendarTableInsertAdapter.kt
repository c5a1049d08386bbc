/*
 * Binds a CalendarTable entity to a Room insert into the calendar table, one field per positional
 * parameter, sixteen in all. Room takes the SQL from createQuery and calls bind for each entity,
 * so parameter indexes must follow the column order in the statement. Enums go through
 * DatabaseTypeConverters, booleans become 0 or 1, nullable strings become SQL NULL, and timestamps
 * are bound as doubles.
 */
package app.zentalin.cloud.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.common.data.room.DatabaseTypeConverters

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
internal class CalendarTableInsertAdapter() : EntityInsertAdapter<CalendarTable>() {
  /**
   * INSERT OR IGNORE skips a row that hits a constraint conflict instead of failing. nullif(?, 0)
   * turns an id of 0 into NULL for SQLite to assign the key.
   */
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `calendar` (`id`,`syncStatus`,`lastSyncDate`,`name`,`type`,`color`,`ownerUserId`,`selected`,`reSyncDate`,`lastSyncSchemaVersion`,`calendarId`,`cloudId`,`cloudInSync`,`localLastModified`,`cloudLastModified`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CalendarTable) {
    // For example, id 0 becomes NULL through nullif, while id 7 inserts with key 7.
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, DatabaseTypeConverters.fromSyncStatus(entity.syncStatus))
    val _tmpLastSyncDate: String? = entity.lastSyncDate
    if (_tmpLastSyncDate == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpLastSyncDate)
    }
    statement.bindText(4, entity.name)
    statement.bindLong(5, DatabaseTypeConverters.fromCalendarType(entity.type).toLong())
    statement.bindText(6, entity.color)
    val _tmpOwnerUserId: String? = entity.ownerUserId?.value
    if (_tmpOwnerUserId == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpOwnerUserId)
    }
    // selected true binds 1 and false binds 0; cloudInSync and deleted below follow the same rule.
    val _tmp: Int = if (entity.selected) 1 else 0
    statement.bindLong(8, _tmp.toLong())
    val _tmpReSyncDate: String? = entity.reSyncDate
    if (_tmpReSyncDate == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpReSyncDate)
    }
    statement.bindLong(10, entity.lastSyncSchemaVersion.toLong())
    val _tmpCalendarId: String? = entity.calendarId?.value
    // calendarId goes to a NOT NULL column, so a null calendarId makes error() throw
    // IllegalStateException instead of binding NULL.
    if (_tmpCalendarId != null) {
      statement.bindText(11, _tmpCalendarId)
    } else {
      error("Cannot bind NULLABLE value 'value' of inline class 'CalendarId' to a NOT NULL column.")
    }
    val _tmpCloudId: String? = entity.cloudId
    if (_tmpCloudId == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpCloudId)
    }
    val _tmp_1: Int = if (entity.cloudInSync) 1 else 0
    statement.bindLong(13, _tmp_1.toLong())
    // Both timestamps bind as doubles, so any fractional part is kept.
    statement.bindDouble(14, entity.localLastModified)
    statement.bindDouble(15, entity.cloudLastModified)
    val _tmp_2: Int = if (entity.deleted) 1 else 0
    statement.bindLong(16, _tmp_2.toLong())
  }
}
