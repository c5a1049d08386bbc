/*
 * Overwrites every column of the report row whose id equals entity.id, using UPDATE OR IGNORE; if
 * no row has that id, nothing changes. When the new values would break a constraint, that row is
 * skipped without error.
 */
package app.zentalin.reports.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters

public class ReportUpdateIgnoreAdapter : EntityDeleteOrUpdateAdapter<ReportTable>() {
  protected override fun createQuery(): String =
      "UPDATE OR IGNORE `report` SET `id` = ?,`reportUuid` = ?,`cloudId` = ?,`cloudInSync` = ?,`deleted` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`title` = ?,`skipTemplates` = ?,`jobs` = ?,`config` = ?,`sortOrder` = ?,`type` = ?,`autoCreated` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: ReportTable) {
    // Index 1 sets id and index 15 selects the row. Both read entity.id, so the id itself never
    // changes.
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.reportUuid)
    // A null cloudId must go through bindNull.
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
    statement.bindDouble(6, entity.localLastModified)
    statement.bindDouble(7, entity.cloudLastModified)
    statement.bindText(8, entity.title)
    // This uses the same conversion as on insert, so both paths store one format.
    val _tmp_2: String = DatabaseTypeConverters.stringsToString(entity.skipTemplates)
    statement.bindText(9, _tmp_2)
    val _tmp_3: String = DatabaseTypeConverters.stringsToString(entity.jobs)
    statement.bindText(10, _tmp_3)
    statement.bindText(11, entity.config)
    statement.bindLong(12, entity.sortOrder.toLong())
    statement.bindText(13, entity.type)
    val _tmp_4: Int = if (entity.autoCreated) 1 else 0
    statement.bindLong(14, _tmp_4.toLong())
    // There is no nullif here, so an id of 0 is matched literally and is not treated as a new row.
    statement.bindLong(15, entity.id)
  }
}
