/*
 * Overwrites the `notification` row with the entity's id using UPDATE OR ABORT, binding the same
 * eight fields and conversions as the notification insert, in column order. A constraint violation
 * fails the statement instead of being skipped.
 */
package app.zentalin.event.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.shared.data.db.NotificationTable

internal class NotificationTableUpdateAdapter() : EntityDeleteOrUpdateAdapter<NotificationTable>() {
  protected override fun createQuery(): String = "UPDATE OR ABORT `notification` SET `id` = ?,`notificationUuid` = ?,`direction` = ?,`origin` = ?,`offset` = ?,`date` = ?,`eventId` = ?,`templateId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: NotificationTable) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.notificationUuid)
    statement.bindLong(3, entity.direction.toLong())
    statement.bindLong(4, entity.origin.toLong())
    statement.bindDouble(5, entity.`offset`)
    // A null timestamp from dateToTimestamp clears the stored date to NULL.
    val _tmp: Long? = DatabaseTypeConverters.dateToTimestamp(entity.date)
    if (_tmp == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmp)
    }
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
    // Parameter 9 is the WHERE key and equals the id written by parameter 1, so the row keeps its
    // key. An id with no matching row updates nothing.
    statement.bindLong(9, entity.id)
  }
}
