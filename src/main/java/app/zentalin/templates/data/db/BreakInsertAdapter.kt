/*
 * Maps a BreakTable entity onto one parameterised INSERT OR IGNORE for the break table. Room takes
 * the SQL from createQuery and calls bind for each entity to fill the seven placeholders, so an
 * insert that hits a constraint conflict is skipped without an error.
 */
package app.zentalin.templates.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.shared.data.db.BreakTable

class BreakInsertAdapter : EntityInsertAdapter<BreakTable>() {
    /**
     * nullif binds an id of 0 as NULL, which leaves the key for SQLite to assign, while a non-zero
     * id such as 12 is inserted as 12.
     */
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `break` (`id`,`breakUuid`,`startTime`,`duration`,`isWorkTime`,`templateId`,`eventId`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: BreakTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.breakUuid)
        statement.bindDouble(3, entity.startTime)
        statement.bindDouble(4, entity.duration)
        // The boolean is stored as integer 1 for true and 0 for false.
        val _tmp: Int = if (entity.isWorkTime) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmptemplateId: Long? = entity.templateId
        if (_tmptemplateId == null) {
            statement.bindNull(6)
        } else {
            statement.bindLong(6, _tmptemplateId)
        }
        val _tmpeventId: Long? = entity.eventId
        if (_tmpeventId == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, _tmpeventId)
        }
    }
}
