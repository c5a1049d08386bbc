/*
 * Writes every field of a break back to the row whose id matches the entity's id; if a constraint
 * fails, ABORT stops the statement with an error and undoes its changes.
 */
package app.zentalin.event.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.shared.data.db.BreakTable

public class BreakUpdateAdapter : EntityDeleteOrUpdateAdapter<BreakTable>() {
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `break` SET `id` = ?,`breakUuid` = ?,`startTime` = ?,`duration` = ?,`isWorkTime` = ?,`templateId` = ?,`eventId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: BreakTable) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.breakUuid)
    statement.bindDouble(3, entity.startTime)
    statement.bindDouble(4, entity.duration)
    val _tmp: Int = if (entity.isWorkTime) 1 else 0
    statement.bindLong(5, _tmp.toLong())
    val _tmp_1: Long? = entity.templateId
    if (_tmp_1 == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmp_1)
    }
    val _tmp_2: Long? = entity.eventId
    if (_tmp_2 == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, _tmp_2)
    }
    // The WHERE id reuses entity.id, the same value set at index 1, so an update never moves a row
    // to another id; an id with no matching row changes nothing.
    statement.bindLong(8, entity.id)
  }
}
