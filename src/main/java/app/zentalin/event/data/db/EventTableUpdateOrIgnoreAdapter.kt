/*
 * Rewrites every column of the `event` row matched by id using UPDATE OR IGNORE. An update that
 * would break a unique or other constraint leaves that row unchanged and raises no error.
 * Parameters 1 to 24 carry the event fields in column order with the same conversions as the event
 * insert adapters, including NULL for every location column when the location is absent. Parameter
 * 25 selects the row.
 */
package app.zentalin.event.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.shared.data.db.LocationTable

internal class EventTableUpdateOrIgnoreAdapter() : EntityDeleteOrUpdateAdapter<EventTable>() {
  protected override fun createQuery(): String = "UPDATE OR IGNORE `event` SET `id` = ?,`eventUuid` = ?,`date` = ?,`cloudId` = ?,`cloudInSync` = ?,`deleted` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`note` = ?,`startTime` = ?,`endTime` = ?,`endDate` = ?,`allDay` = ?,`type` = ?,`title` = ?,`recurrenceRule` = ?,`templateId` = ?,`calendarId` = ?,`ownerUserId` = ?,`location_address1` = ?,`location_address2` = ?,`location_longitude` = ?,`location_latitude` = ?,`location_viewport` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: EventTable) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.eventUuid)
    // date is widened to Long; endDate at parameter 12 gets the same treatment.
    statement.bindLong(3, entity.date.toLong())
    val _tmpCloudId: String? = entity.cloudId
    if (_tmpCloudId == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpCloudId)
    }
    // cloudInSync and deleted are stored as 1 or 0.
    statement.bindLong(5, if (entity.cloudInSync) 1L else 0L)
    statement.bindLong(6, if (entity.deleted) 1L else 0L)
    statement.bindDouble(7, entity.localLastModified)
    statement.bindDouble(8, entity.cloudLastModified)
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpNote)
    }
    statement.bindDouble(10, entity.startTime)
    statement.bindDouble(11, entity.endTime)
    statement.bindLong(12, entity.endDate.toLong())
    statement.bindLong(13, if (entity.allDay) 1L else 0L)
    // The type goes through DatabaseTypeConverters.fromEventType and is stored as that integer.
    statement.bindLong(14, DatabaseTypeConverters.fromEventType(entity.type).toLong())
    val _tmpTitle: String? = entity.title
    if (_tmpTitle == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpTitle)
    }
    val _tmpRecurrenceRule: String? = entity.recurrenceRule
    if (_tmpRecurrenceRule == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmpRecurrenceRule)
    }
    val _tmpTemplateId: Long? = entity.templateId
    if (_tmpTemplateId == null) {
      statement.bindNull(17)
    } else {
      statement.bindLong(17, _tmpTemplateId)
    }
    val _tmpCalendarId: Long? = entity.calendarId
    if (_tmpCalendarId == null) {
      statement.bindNull(18)
    } else {
      statement.bindLong(18, _tmpCalendarId)
    }
    // ownerUserId is unwrapped to its value string, and a null owner binds NULL.
    val _tmpOwnerUserId: String? = entity.ownerUserId?.value
    if (_tmpOwnerUserId == null) {
      statement.bindNull(19)
    } else {
      statement.bindText(19, _tmpOwnerUserId)
    }
    val _tmpLocation: LocationTable? = entity.location
    // For a present location, address1 is always text and only address2 may be NULL.
    if (_tmpLocation != null) {
      statement.bindText(20, _tmpLocation.address1)
      val _tmpAddress2: String? = _tmpLocation.address2
      if (_tmpAddress2 == null) {
        statement.bindNull(21)
      } else {
        statement.bindText(21, _tmpAddress2)
      }
      statement.bindDouble(22, _tmpLocation.longitude)
      statement.bindDouble(23, _tmpLocation.latitude)
      statement.bindDouble(24, _tmpLocation.viewport)
    } else {
      statement.bindNull(20)
      statement.bindNull(21)
      statement.bindNull(22)
      statement.bindNull(23)
      statement.bindNull(24)
    }
    // Parameter 25 is the WHERE key. Parameter 1 also sets `id` to this same value, so the key
    // never changes, and an id with no matching row updates nothing.
    statement.bindLong(25, entity.id)
  }
}
