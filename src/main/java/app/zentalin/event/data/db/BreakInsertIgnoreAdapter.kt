/*
 * Builds and fills the insert statement for one break row, writing the entity's seven fields into
 * the `break` table and leaving the table as it was, without an error, when the row breaks a
 * constraint.
 */
package app.zentalin.event.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.shared.data.db.BreakTable

public class BreakInsertIgnoreAdapter : EntityInsertAdapter<BreakTable>() {
  /**
   * Placeholders are bound by position, so the column order here must match the bind indexes
   * below; nullif sends NULL in place of an id of 0.
   */
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `break` (`id`,`breakUuid`,`startTime`,`duration`,`isWorkTime`,`templateId`,`eventId`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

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
  }
}
