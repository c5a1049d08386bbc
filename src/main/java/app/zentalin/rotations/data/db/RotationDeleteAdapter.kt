/*
 * Deletes the rotation row matching entity.id; other fields are not bound, and an unmatched id
 * removes nothing.
 */
package app.zentalin.rotations.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class RotationDeleteAdapter : EntityDeleteOrUpdateAdapter<RotationTable>() {
  protected override fun createQuery(): String = "DELETE FROM `rotation` WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: RotationTable) {
    statement.bindLong(1, entity.id)
  }
}
