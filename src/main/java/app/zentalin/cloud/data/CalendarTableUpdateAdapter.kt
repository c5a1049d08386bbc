/*
 * Binds a CalendarTable entity to a Room UPDATE of the calendar row whose id matches the entity's
 * id. Parameters 1 to 16 set each listed column in the same order and with the same conversions as
 * the insert adapter. Parameter 17 supplies the WHERE key. UPDATE OR IGNORE skips a row whose new
 * values break a constraint instead of failing the statement.
 */
package app.zentalin.cloud.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.common.data.room.DatabaseTypeConverters

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
internal class CalendarTableUpdateAdapter() : EntityDeleteOrUpdateAdapter<CalendarTable>() {
  protected override fun createQuery(): String =
      "UPDATE OR IGNORE `calendar` SET `id` = ?,`syncStatus` = ?,`lastSyncDate` = ?,`name` = ?,`type` = ?,`color` = ?,`ownerUserId` = ?,`selected` = ?,`reSyncDate` = ?,`lastSyncSchemaVersion` = ?,`calendarId` = ?,`cloudId` = ?,`cloudInSync` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`deleted` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: CalendarTable) {
    // The id column is rewritten with its own value, and there is no nullif here, so id 0 is
    // written as 0.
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
    // A null calendarId makes error() throw, because the column is NOT NULL.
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
    // The timestamps bind as doubles, as in the insert adapter.
    statement.bindDouble(14, entity.localLastModified)
    statement.bindDouble(15, entity.cloudLastModified)
    val _tmp_2: Int = if (entity.deleted) 1 else 0
    statement.bindLong(16, _tmp_2.toLong())
    // With id 5, only the row whose id is 5 is updated; if no such row exists, nothing changes.
    statement.bindLong(17, entity.id.toLong())
  }
}
