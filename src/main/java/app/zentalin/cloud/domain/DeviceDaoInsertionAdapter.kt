/*
 * Binds a DeviceTable into an insert-or-replace statement for the device table, so a row that
 * clashes with an existing key replaces it instead of failing.
 */
package app.zentalin.cloud.domain

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

import app.zentalin.cloud.data.db.DeviceTable
import app.zentalin.common.data.room.DatabaseTypeConverters

@Suppress(names = "DEPRECATION")
internal class DeviceDaoInsertionAdapter(
  database: RoomDatabase,
) : EntityInsertionAdapter<DeviceTable>(database) {
  /**
   * nullif(?, 0) inserts an id of 0 as NULL, while any other id, such as 5, is stored as given.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `device` (`id`,`deviceId`,`pushToken`,`locale`,`appVersion`,`sharedCalendarSelection`) VALUES (nullif(?, 0),?,?,?,?,?)"

  protected override fun bind(statement: SupportSQLiteStatement, entity: DeviceTable) {
    statement.bindLong(1, entity.id)
    statement.bindString(2, entity.deviceId)
    if (entity.pushToken == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, entity.pushToken)
    }
    statement.bindString(4, entity.locale)
    statement.bindString(5, entity.appVersion)
    // The calendar selection list is stored as a single string column, joined by the shared
    // converter, and findDevice splits it back with stringToStrings.
    val _tmp: String = DatabaseTypeConverters.stringsToString(entity.sharedCalendarSelection)
    statement.bindString(6, _tmp)
  }
}
