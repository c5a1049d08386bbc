/*
 * Writes a BreakTable into the `break` table with INSERT OR IGNORE. If the new row conflicts with
 * an existing key or unique value, it is skipped instead of raising an error.
 */
package app.zentalin.event.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.shared.data.db.BreakTable

internal class BreakTableInsertAdapter() : EntityInsertAdapter<BreakTable>() {
  /**
   * nullif(?, 0) stores NULL when the bound id is 0. For an integer primary key, SQLite then
   * assigns a new key to an unsaved break instead of storing 0.
   */
  protected override fun createQuery(): String = "INSERT OR IGNORE INTO `break` (`id`,`breakUuid`,`startTime`,`duration`,`isWorkTime`,`templateId`,`eventId`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: BreakTable) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.breakUuid)
    statement.bindDouble(3, entity.startTime)
    statement.bindDouble(4, entity.duration)
    // isWorkTime is stored as 1 or 0.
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
  }
}
