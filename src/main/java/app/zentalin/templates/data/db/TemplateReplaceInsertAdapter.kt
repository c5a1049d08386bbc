/*
 * Stores a TemplateTable as a row of the template table through Room's EntityInsertAdapter:
 * createQuery supplies an INSERT OR REPLACE statement, and bind fills its 23 placeholders for each
 * entity. If the new row clashes with an existing one on a key or unique constraint, SQLite
 * deletes the old row and stores this one, so every column takes the entity's value. The column
 * list and bind order are the same as in TemplateInsertAdapter, which differs only in ignoring
 * conflicts.
 */
package app.zentalin.templates.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters

internal class TemplateReplaceInsertAdapter : EntityInsertAdapter<TemplateTable>() {
    /**
     * An id of 0 passes through nullif and reaches the table as NULL, so a new template is not
     * written with id 0. A nonzero id is written as given and can conflict with an existing row,
     * which this statement then replaces.
     */
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `template` (`id`,`templateUuid`," + "`cloudId`,`cloudInSync`,`deleted`,`localLastModified`," +
            "`cloudLastModified`,`abbreviation`,`color`,`archived`," +
            "`title`,`startTime`,`endTime`,`sortOrder`,`created`,`allDay`,`ownerUserId`,`calendarId`,`location_address1`," +
            "`location_address2`,`location_longitude`,`location_latitude`,`location_viewport`) VALUES (nullif(?, 0),?,?,?,?,?" + ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Each bind index must match the column's position in createQuery. A shifted index can write
     * values into the wrong columns.
     */
    protected override fun bind(statement: SQLiteStatement, entity: TemplateTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.templateUuid)
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
            statement.bindNull(3)
        } else {
            statement.bindText(3, _tmpCloudId)
        }
        // cloudInSync, deleted, archived and allDay are each stored as 1 for true and 0 for false.
        val _tmp: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        statement.bindDouble(6, entity.localLastModified)
        statement.bindDouble(7, entity.cloudLastModified)
        statement.bindText(8, entity.abbreviation)
        statement.bindText(9, entity.color)
        val _tmp_2: Int = if (entity.archived) 1 else 0
        statement.bindLong(10, _tmp_2.toLong())
        statement.bindText(11, entity.title)
        statement.bindDouble(12, entity.startTime)
        statement.bindDouble(13, entity.endTime)
        statement.bindLong(14, entity.sortOrder.toLong())
        // If the converter returns a null timestamp, created is bound to NULL instead of a number.
        val _tmp_3: Long? = DatabaseTypeConverters.dateToTimestamp(entity.created)
        if (_tmp_3 == null) {
            statement.bindNull(15)
        } else {
            statement.bindLong(15, _tmp_3)
        }
        val _tmp_4: Int = if (entity.allDay) 1 else 0
        statement.bindLong(16, _tmp_4.toLong())
        // The owner id is unwrapped to its string value, and a null owner leaves column 17 NULL.
        val _tmpOwnerUserId: kotlin.String? = entity.ownerUserId?.value
        if (_tmpOwnerUserId == null) {
            statement.bindNull(17)
        } else {
            statement.bindText(17, _tmpOwnerUserId)
        }
        val _tmpCalendarId: kotlin.Long? = entity.calendarId
        if (_tmpCalendarId == null) {
            statement.bindNull(18)
        } else {
            statement.bindLong(18, _tmpCalendarId)
        }
        // Without a location, positions 19 to 23 are all bound to NULL. With one, address2 is the
        // only one of them that can be NULL.
        val _tmpLocation: app.zentalin.shared.data.db.LocationTable? = entity.location
        if (_tmpLocation != null) {
            statement.bindText(19, _tmpLocation.address1)
            val _tmpAddress2: kotlin.String? = _tmpLocation.address2
            if (_tmpAddress2 == null) {
                statement.bindNull(20)
            } else {
                statement.bindText(20, _tmpAddress2)
            }
            statement.bindDouble(21, _tmpLocation.longitude)
            statement.bindDouble(22, _tmpLocation.latitude)
            // viewport is widened to a double so it can be bound with bindDouble.
            statement.bindDouble(23, _tmpLocation.viewport.toDouble())
        } else {
            statement.bindNull(19)
            statement.bindNull(20)
            statement.bindNull(21)
            statement.bindNull(22)
            statement.bindNull(23)
        }
    }
}
