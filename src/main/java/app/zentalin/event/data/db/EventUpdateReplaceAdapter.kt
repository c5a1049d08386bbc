/*
 * Overwrites an existing event row, found by the entity's id, with all twenty-four of the entity's
 * columns. bind() walks the SET list in order, binding booleans as 1 or 0, absent values as NULL,
 * the type through DatabaseTypeConverters and the location as five columns, then repeats the id as
 * parameter twenty-five for the WHERE clause. Its only difference from the ignoring update is how
 * constraint clashes are resolved.
 */
package app.zentalin.event.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.shared.data.db.LocationTable

public class EventUpdateReplaceAdapter : EntityDeleteOrUpdateAdapter<EventTable>() {
  /**
   * OR REPLACE removes any other row that the new values would collide with on a unique
   * constraint, then applies the update, so a clash deletes that other event instead of failing.
   */
  protected override fun createQuery(): String =
      "UPDATE OR REPLACE `event` SET `id` = ?,`eventUuid` = ?,`date` = ?,`cloudId` = ?,`cloudInSync` = ?,`deleted` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`note` = ?,`startTime` = ?,`endTime` = ?,`endDate` = ?,`allDay` = ?,`type` = ?,`title` = ?,`recurrenceRule` = ?,`templateId` = ?,`calendarId` = ?,`ownerUserId` = ?,`location_address1` = ?,`location_address2` = ?,`location_longitude` = ?,`location_latitude` = ?,`location_viewport` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: EventTable) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.eventUuid)
    statement.bindLong(3, entity.date.toLong())
    val _tmp: String? = entity.cloudId
    if (_tmp == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmp)
    }
    val _tmp_1: Int = if (entity.cloudInSync) 1 else 0
    statement.bindLong(5, _tmp_1.toLong())
    val _tmp_2: Int = if (entity.deleted) 1 else 0
    statement.bindLong(6, _tmp_2.toLong())
    statement.bindDouble(7, entity.localLastModified)
    statement.bindDouble(8, entity.cloudLastModified)
    val _tmp_3: String? = entity.note
    if (_tmp_3 == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmp_3)
    }
    statement.bindDouble(10, entity.startTime)
    statement.bindDouble(11, entity.endTime)
    statement.bindLong(12, entity.endDate.toLong())
    val _tmp_4: Int = if (entity.allDay) 1 else 0
    statement.bindLong(13, _tmp_4.toLong())
    statement.bindLong(14, DatabaseTypeConverters.fromEventType(entity.type).toLong())
    val _tmp_5: String? = entity.title
    if (_tmp_5 == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmp_5)
    }
    val _tmp_6: String? = entity.recurrenceRule
    if (_tmp_6 == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmp_6)
    }
    val _tmp_7: Long? = entity.templateId
    if (_tmp_7 == null) {
      statement.bindNull(17)
    } else {
      statement.bindLong(17, _tmp_7)
    }
    val _tmp_8: Long? = entity.calendarId
    if (_tmp_8 == null) {
      statement.bindNull(18)
    } else {
      statement.bindLong(18, _tmp_8)
    }
    // ownerUserId is stored as its value string, or as NULL when absent.
    val _tmp_9: String? = entity.ownerUserId?.value
    if (_tmp_9 == null) {
      statement.bindNull(19)
    } else {
      statement.bindText(19, _tmp_9)
    }
    // Without a location, all five location_ columns are set to NULL, wiping any earlier location
    // in the row.
    val _tmp_10: LocationTable? = entity.location
    if (_tmp_10 != null) {
      statement.bindText(20, _tmp_10.address1)
      val _tmp_11: String? = _tmp_10.address2
      if (_tmp_11 == null) {
        statement.bindNull(21)
      } else {
        statement.bindText(21, _tmp_11)
      }
      statement.bindDouble(22, _tmp_10.longitude)
      statement.bindDouble(23, _tmp_10.latitude)
      statement.bindDouble(24, _tmp_10.viewport)
    } else {
      statement.bindNull(20)
      statement.bindNull(21)
      statement.bindNull(22)
      statement.bindNull(23)
      statement.bindNull(24)
    }
    // The WHERE parameter reuses entity.id, so the id in the SET list never differs from the
    // matched one; an unknown id changes no row.
    statement.bindLong(25, entity.id)
  }
}
