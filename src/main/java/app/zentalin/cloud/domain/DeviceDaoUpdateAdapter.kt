/*
 * Binds a DeviceTable into an update statement that rewrites every column of the device row whose
 * id matches the entity's id.
 */
package app.zentalin.cloud.domain

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

import app.zentalin.cloud.data.db.DeviceTable
import app.zentalin.common.data.room.DatabaseTypeConverters

@Suppress(names = "DEPRECATION")
internal class DeviceDaoUpdateAdapter(
  database: RoomDatabase,
) : EntityDeletionOrUpdateAdapter<DeviceTable>(database) {
  /**
   * OR ABORT makes a constraint violation abort the statement with an error, and an id that
   * matches no row changes nothing.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `device` SET `id` = ?,`deviceId` = ?,`pushToken` = ?,`locale` = ?,`appVersion` = ?,`sharedCalendarSelection` = ? WHERE `id` = ?"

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
    val _tmp: String = DatabaseTypeConverters.stringsToString(entity.sharedCalendarSelection)
    statement.bindString(6, _tmp)
    // The seventh placeholder is the WHERE key, so the id is bound twice: once as the new value
    // and once to find the row.
    statement.bindLong(7, entity.id)
  }
}
