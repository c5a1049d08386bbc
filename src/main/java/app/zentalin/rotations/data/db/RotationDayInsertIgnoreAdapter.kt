/*
 * Inserts one rotation_day row per entity with INSERT OR IGNORE, skipping any row that hits a
 * constraint conflict.
 */
package app.zentalin.rotations.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters

public class RotationDayInsertIgnoreAdapter : EntityInsertAdapter<RotationDayTable>() {
  // An id of 0 becomes NULL so SQLite assigns a new row id.
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `rotation_day` (`id`,`day`,`templateIds`,`rotationId`) VALUES (nullif(?, 0),?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: RotationDayTable) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.day.toLong())
    // templateIds is stored as one text value produced by the shared converter.
    val _tmp: String = DatabaseTypeConverters.stringsToString(entity.templateIds)
    statement.bindText(3, _tmp)
    // rotationId is written as given; no lookup of the rotation happens here.
    statement.bindLong(4, entity.rotationId)
  }
}
