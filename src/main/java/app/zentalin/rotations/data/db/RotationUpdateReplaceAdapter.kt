/*
 * Overwrites all ten columns of the rotation row whose id equals entity.id with UPDATE OR REPLACE.
 * If the new values clash with another row's constraint, SQLite deletes that row and the update
 * proceeds.
 */
package app.zentalin.rotations.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class RotationUpdateReplaceAdapter : EntityDeleteOrUpdateAdapter<RotationTable>() {
  protected override fun createQuery(): String =
      "UPDATE OR REPLACE `rotation` SET `id` = ?,`rotationUuid` = ?,`cloudId` = ?,`cloudInSync` = ?,`deleted` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`title` = ?,`days` = ?,`sortOrder` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: RotationTable) {
    // Index 1 and index 11 both carry entity.id, which keeps the row's id fixed.
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.rotationUuid)
    val _tmpCloudId: String? = entity.cloudId
    if (_tmpCloudId == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpCloudId)
    }
    // Flags become 1 or 0.
    val _tmp: Int = if (entity.cloudInSync) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    val _tmp_1: Int = if (entity.deleted) 1 else 0
    statement.bindLong(5, _tmp_1.toLong())
    statement.bindDouble(6, entity.localLastModified)
    statement.bindDouble(7, entity.cloudLastModified)
    statement.bindText(8, entity.title)
    statement.bindLong(9, entity.days.toLong())
    statement.bindLong(10, entity.sortOrder.toLong())
    // The id is bound raw, without nullif, so an id of 0 matches literally.
    statement.bindLong(11, entity.id)
  }
}
