/*
 * Writes a RotationTable with INSERT OR REPLACE over ten columns. On a conflict, SQLite deletes
 * the clashing row first. Example: id 3, when row 3 exists, replaces every column of that row.
 */
package app.zentalin.rotations.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class RotationInsertReplaceAdapter : EntityInsertAdapter<RotationTable>() {
  // An id of 0 becomes NULL so SQLite assigns a new row id.
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `rotation` (`id`,`rotationUuid`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`title`,`days`,`sortOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

  /**
   * Binding order must track the column list in createQuery.
   */
  protected override fun bind(statement: SQLiteStatement, entity: RotationTable) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.rotationUuid)
    // A null cloudId goes through bindNull.
    val _tmpCloudId: String? = entity.cloudId
    if (_tmpCloudId == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpCloudId)
    }
    val _tmp: Int = if (entity.cloudInSync) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    val _tmp_1: Int = if (entity.deleted) 1 else 0
    statement.bindLong(5, _tmp_1.toLong())
    // Both timestamps are bound as doubles and stored as REAL values.
    statement.bindDouble(6, entity.localLastModified)
    statement.bindDouble(7, entity.cloudLastModified)
    statement.bindText(8, entity.title)
    statement.bindLong(9, entity.days.toLong())
    statement.bindLong(10, entity.sortOrder.toLong())
  }
}
