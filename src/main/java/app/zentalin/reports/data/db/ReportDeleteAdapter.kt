/*
 * Deletes the report row matching entity.id; other fields are ignored, and an id with no matching
 * row deletes nothing.
 */
package app.zentalin.reports.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class ReportDeleteAdapter : EntityDeleteOrUpdateAdapter<ReportTable>() {
  protected override fun createQuery(): String = "DELETE FROM `report` WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: ReportTable) {
    statement.bindLong(1, entity.id)
  }
}
