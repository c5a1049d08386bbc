/*
 * Turns one event entity into a single insert of twenty-four columns into the `event` table. The
 * query string lists the columns and bind() fills the placeholders by position, one through
 * twenty-four, so both must change together. Nullable values become SQL NULL, booleans become 1 or
 * 0, the event type goes through DatabaseTypeConverters, and the optional location is spread over
 * five location_ columns.
 */
package app.zentalin.event.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.shared.data.db.LocationTable

// Inserts an event, skipping rows that conflict; an id of 0 lets the database assign one.
public class EventInsertIgnoreAdapter : EntityInsertAdapter<EventTable>() {
  /**
   * IGNORE means a row that breaks a unique or key constraint is skipped without an error, so an
   * existing event with the same key keeps its old values.
   */
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `event` (`id`,`eventUuid`,`date`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`note`,`startTime`,`endTime`,`endDate`,`allDay`,`type`,`title`,`recurrenceRule`,`templateId`,`calendarId`,`ownerUserId`,`location_address1`,`location_address2`,`location_longitude`,`location_latitude`,`location_viewport`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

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
    // The type is stored as the number DatabaseTypeConverters.fromEventType gives for it, widened
    // to Long.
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
    // Only the wrapped value of ownerUserId is stored; a null owner binds NULL.
    val _tmp_9: String? = entity.ownerUserId?.value
    if (_tmp_9 == null) {
      statement.bindNull(19)
    } else {
      statement.bindText(19, _tmp_9)
    }
    // With a location, all five location_ columns are filled and only address2 may be NULL;
    // without one, all five are NULL, so this adapter never writes part of a location.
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
  }
}
