/*
 * Overwrites every column of the `break` row whose id matches, using the BreakTable's current
 * values. UPDATE OR ABORT makes a constraint violation fail the statement and roll back its
 * changes.
 */
package app.zentalin.event.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.shared.data.db.BreakTable

internal class BreakTableUpdateAdapter() : EntityDeleteOrUpdateAdapter<BreakTable>() {
  protected override fun createQuery(): String = "UPDATE OR ABORT `break` SET `id` = ?,`breakUuid` = ?,`startTime` = ?,`duration` = ?,`isWorkTime` = ?,`templateId` = ?,`eventId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: BreakTable) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.breakUuid)
    statement.bindDouble(3, entity.startTime)
    statement.bindDouble(4, entity.duration)
    statement.bindLong(5, if (entity.isWorkTime) 1L else 0L)
    val _tmpTemplateId: Long? = entity.templateId
    if (_tmpTemplateId == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpTemplateId)
    }
    val _tmpEventId: Long? = entity.eventId
    if (_tmpEventId == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, _tmpEventId)
    }
    // Parameter 8 is the WHERE key. Parameter 1 also sets `id` to this same value, so the key
    // never changes, and an id with no matching row updates nothing.
    statement.bindLong(8, entity.id)
  }
}
