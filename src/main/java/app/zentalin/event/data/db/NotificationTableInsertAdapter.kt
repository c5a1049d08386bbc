/*
 * Inserts a NotificationTable into the `notification` table with INSERT OR IGNORE, skipping any
 * row that hits a constraint conflict. direction and origin are stored as integers, offset as a
 * double, and the date as a timestamp from DatabaseTypeConverters.
 */
package app.zentalin.event.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.shared.data.db.NotificationTable

internal class NotificationTableInsertAdapter() : EntityInsertAdapter<NotificationTable>() {
  /**
   * nullif(?, 0) maps an id of 0 to NULL, so SQLite assigns the key for a new notification.
   */
  protected override fun createQuery(): String = "INSERT OR IGNORE INTO `notification` (`id`,`notificationUuid`,`direction`,`origin`,`offset`,`date`,`eventId`,`templateId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: NotificationTable) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.notificationUuid)
    statement.bindLong(3, entity.direction.toLong())
    statement.bindLong(4, entity.origin.toLong())
    statement.bindDouble(5, entity.`offset`)
    // dateToTimestamp yields a nullable Long, and a null result is stored as NULL in the date
    // column.
    val _tmp: Long? = DatabaseTypeConverters.dateToTimestamp(entity.date)
    if (_tmp == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmp)
    }
    // A notification may have no eventId or no templateId; each missing id is written as NULL.
    val _tmpEventId: Long? = entity.eventId
    if (_tmpEventId == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, _tmpEventId)
    }
    val _tmpTemplateId: Long? = entity.templateId
    if (_tmpTemplateId == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpTemplateId)
    }
  }
}
