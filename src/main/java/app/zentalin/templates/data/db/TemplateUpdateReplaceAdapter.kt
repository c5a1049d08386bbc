/*
 * Rewrites every column of an existing template row from a TemplateTable with UPDATE OR REPLACE,
 * matching the row by id. When the new values collide with another row on a uniqueness constraint,
 * SQLite deletes that other row and the update goes ahead. bind fills placeholders 1 to 23 for the
 * SET list in column order, and placeholder 24 for the WHERE clause. Its bindings match
 * TemplateUpdateIgnoreAdapter, so both must change together.
 */
package app.zentalin.templates.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.shared.data.db.LocationTable

class TemplateUpdateReplaceAdapter : EntityDeleteOrUpdateAdapter<TemplateTable>() {
    /**
     * id is set and matched from the same entity.id, so the key is unchanged. There is no nullif
     * here, so an id of 0 updates only a row whose id is 0.
     */
    protected override fun createQuery(): String = "UPDATE OR REPLACE `template` SET `id` = ?,`templateUuid` = ?,`cloudId` = ?,`cloudInSync` = ?,`deleted` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`abbreviation` = ?,`color` = ?,`archived` = ?,`title` = ?,`startTime` = ?,`endTime` = ?,`sortOrder` = ?,`created` = ?,`allDay` = ?,`ownerUserId` = ?,`calendarId` = ?,`location_address1` = ?,`location_address2` = ?,`location_longitude` = ?,`location_latitude` = ?,`location_viewport` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: TemplateTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.templateUuid)
        val _tmpcloudId: String? = entity.cloudId
        if (_tmpcloudId == null) {
            statement.bindNull(3)
        } else {
            statement.bindText(3, _tmpcloudId)
        }
        // cloudInSync, deleted, archived and allDay are written as integer 1 or 0.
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
        // created passes through the shared converter, and a null result writes NULL over the old
        // value.
        val _tmpcreated: Long? = DatabaseTypeConverters.dateToTimestamp(entity.created)
        if (_tmpcreated == null) {
            statement.bindNull(15)
        } else {
            statement.bindLong(15, _tmpcreated)
        }
        val _tmp_3: Int = if (entity.allDay) 1 else 0
        statement.bindLong(16, _tmp_3.toLong())
        // The owner column gets the wrapped value text, or NULL without an owner.
        val _tmpownerUserId: String? = entity.ownerUserId?.value
        if (_tmpownerUserId == null) {
            statement.bindNull(17)
        } else {
            statement.bindText(17, _tmpownerUserId)
        }
        val _tmpcalendarId: Long? = entity.calendarId
        if (_tmpcalendarId == null) {
            statement.bindNull(18)
        } else {
            statement.bindLong(18, _tmpcalendarId)
        }
        val _tmplocation: LocationTable? = entity.location
        // A present location overwrites all five location columns, widening viewport to a double,
        // and only address2 may become NULL.
        if (_tmplocation != null) {
            statement.bindText(19, _tmplocation.address1)
            val _tmpaddress2: String? = _tmplocation.address2
            if (_tmpaddress2 == null) {
                statement.bindNull(20)
            } else {
                statement.bindText(20, _tmpaddress2)
            }
            statement.bindDouble(21, _tmplocation.longitude)
            statement.bindDouble(22, _tmplocation.latitude)
            statement.bindDouble(23, _tmplocation.viewport.toDouble())
        } else {
            statement.bindNull(19)
            statement.bindNull(20)
            statement.bindNull(21)
            statement.bindNull(22)
            statement.bindNull(23)
        }
        // Placeholder 24 feeds WHERE id. For an entity with id 9, the statement is SET id = 9 …
        // WHERE id = 9, and it touches nothing if row 9 is absent.
        statement.bindLong(24, entity.id)
    }
}
