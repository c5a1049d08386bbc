/*
 * Inserts one notification row with eight columns, skipping it without an error when it breaks a
 * constraint; nullif stores NULL instead of an id of 0.
 */
package app.zentalin.event.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.shared.data.db.NotificationTable

public class NotificationInsertIgnoreAdapter : EntityInsertAdapter<NotificationTable>() {
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `notification` (`id`,`notificationUuid`,`direction`,`origin`,`offset`,`date`,`eventId`,`templateId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: NotificationTable) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.notificationUuid)
    statement.bindLong(3, entity.direction.toLong())
    statement.bindLong(4, entity.origin.toLong())
    statement.bindDouble(5, entity.offset)
    // The date goes through dateToTimestamp, which can return null; a null result is bound as
    // NULL, any other result as an integer.
    val _tmp: Long? = DatabaseTypeConverters.dateToTimestamp(entity.date)
    if (_tmp == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmp)
    }
    // eventId and templateId are both optional; each binds NULL when absent.
    val _tmp_1: Long? = entity.eventId
    if (_tmp_1 == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, _tmp_1)
    }
    val _tmp_2: Long? = entity.templateId
    if (_tmp_2 == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmp_2)
    }
  }
}
