/*
 * Binds a NotificationTable to an INSERT OR IGNORE on the notification table, so a row that
 * conflicts with a constraint is dropped quietly. Room gets the SQL from createQuery and fills its
 * eight placeholders through bind, in the same order as the column list.
 */
package app.zentalin.templates.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.shared.data.db.NotificationTable

class NotificationInsertAdapter : EntityInsertAdapter<NotificationTable>() {
    /**
     * nullif binds an id of 0 as NULL, while any other id, such as 3, is inserted as given.
     */
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `notification` (`id`,`notificationUuid`,`direction`,`origin`,`offset`,`date`,`eventId`,`templateId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: NotificationTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.notificationUuid)
        statement.bindLong(3, entity.direction.toLong())
        statement.bindLong(4, entity.origin.toLong())
        statement.bindDouble(5, entity.offset)
        // The date goes through the shared converter, and a null result is stored as a NULL column
        // rather than as a number.
        val _tmpdate: Long? = DatabaseTypeConverters.dateToTimestamp(entity.date)
        if (_tmpdate == null) {
            statement.bindNull(6)
        } else {
            statement.bindLong(6, _tmpdate)
        }
        val _tmpeventId: Long? = entity.eventId
        if (_tmpeventId == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, _tmpeventId)
        }
        val _tmptemplateId: Long? = entity.templateId
        if (_tmptemplateId == null) {
            statement.bindNull(8)
        } else {
            statement.bindLong(8, _tmptemplateId)
        }
    }
}
