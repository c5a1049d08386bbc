/*
 * Writes a ReportTable into the report table with INSERT OR IGNORE: Room prepares the statement
 * from createQuery, then calls bind for each entity to fill the fourteen placeholders. A row that
 * hits a constraint conflict is skipped, and any existing row is left untouched.
 */
package app.zentalin.reports.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters

public class ReportInsertIgnoreAdapter : EntityInsertAdapter<ReportTable>() {
  // An id of 0 becomes NULL so SQLite assigns a new row id.
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `report` (`id`,`reportUuid`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`title`,`skipTemplates`,`jobs`,`config`,`sortOrder`,`type`,`autoCreated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Indexes are 1-based and follow the createQuery column list, so the two must change together.
   */
  protected override fun bind(statement: SQLiteStatement, entity: ReportTable) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.reportUuid)
    // cloudId is the only nullable field here, and bindText needs a non-null String, so null goes
    // through bindNull.
    val _tmpCloudId: String? = entity.cloudId
    if (_tmpCloudId == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpCloudId)
    }
    // SQLite has no boolean column type, so flags are stored as 1 or 0.
    val _tmp: Int = if (entity.cloudInSync) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    val _tmp_1: Int = if (entity.deleted) 1 else 0
    statement.bindLong(5, _tmp_1.toLong())
    statement.bindDouble(6, entity.localLastModified)
    statement.bindDouble(7, entity.cloudLastModified)
    statement.bindText(8, entity.title)
    // skipTemplates and jobs each become one text value via the shared converter.
    val _tmp_2: String = DatabaseTypeConverters.stringsToString(entity.skipTemplates)
    statement.bindText(9, _tmp_2)
    val _tmp_3: String = DatabaseTypeConverters.stringsToString(entity.jobs)
    statement.bindText(10, _tmp_3)
    statement.bindText(11, entity.config)
    statement.bindLong(12, entity.sortOrder.toLong())
    statement.bindText(13, entity.type)
    val _tmp_4: Int = if (entity.autoCreated) 1 else 0
    statement.bindLong(14, _tmp_4.toLong())
  }
}
