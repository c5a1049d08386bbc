/*
 * Rewrites every column of the notification row whose id matches the entity, aborting with an
 * error and undoing the statement if a constraint is broken.
 */
package app.zentalin.event.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.shared.data.db.NotificationTable

public class NotificationUpdateAdapter : EntityDeleteOrUpdateAdapter<NotificationTable>() {
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `notification` SET `id` = ?,`notificationUuid` = ?,`direction` = ?,`origin` = ?,`offset` = ?,`date` = ?,`eventId` = ?,`templateId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: NotificationTable) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.notificationUuid)
    statement.bindLong(3, entity.direction.toLong())
    statement.bindLong(4, entity.origin.toLong())
    statement.bindDouble(5, entity.offset)
    // A null result from dateToTimestamp clears the stored date to NULL.
    val _tmp: Long? = DatabaseTypeConverters.dateToTimestamp(entity.date)
    if (_tmp == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmp)
    }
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
    // The WHERE id is the same entity.id bound at index 1, so the row keeps its id; when no row
    // has that id, nothing changes.
    statement.bindLong(9, entity.id)
  }
}
