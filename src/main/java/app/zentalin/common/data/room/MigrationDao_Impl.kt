/*
 * Bulk-copies rows into the SQLite database behind a RoomDatabase and empties its tables. Each
 * insert method passes a whole list of entity objects to an insertion adapter built in init. That
 * adapter compiles one INSERT OR REPLACE statement and binds each entity's fields to positional
 * parameters. Each delete method borrows a shared prepared DELETE statement, runs it inside a
 * transaction and hands it back. insertAll and wipeDatabase run the interface's own default bodies
 * inside one enclosing transaction, so the inserts or deletes those bodies make commit or roll
 * back together. Every adapter and statement holds the RoomDatabase given to the constructor, and
 * all work goes through Room's coroutine helpers, so callers suspend rather than block.
 */
package app.zentalin.common.data.room

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteStatement

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.cloud.data.db.DeviceTable
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.event.data.db.EventTable
import app.zentalin.export.data.CalendarSyncMappingTable
import app.zentalin.export.data.CalendarSyncTaskTable
import app.zentalin.reports.data.db.ReportTable
import app.zentalin.rotations.data.db.RotationDayTable
import app.zentalin.rotations.data.db.RotationTable
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.LocationTable
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.templates.data.db.TemplateTable
import app.zentalin.user.data.db.UserTable

import java.util.Date
import java.util.concurrent.Callable
import kotlin.reflect.KClass

@Suppress("REDUNDANT_ELSE_IN_WHEN", "unchecked_cast")
public class MigrationDao_Impl(
  __db: RoomDatabase,
) : MigrationDao {
  /**
   * The one database that every adapter, statement and transaction below goes through;
   * beginTransaction and endTransaction on it bracket each method's writes.
   */
  private val __db: RoomDatabase

  /**
   * Each insertion adapter owns a compiled INSERT OR REPLACE for one table and rebinds it for
   * every entity in a list, so a list of any length reuses one statement.
   */
  private val __insertionAdapterOfCalendarTable: EntityInsertionAdapter<CalendarTable>

  private val __insertionAdapterOfUserTable: EntityInsertionAdapter<UserTable>

  private val __insertionAdapterOfDeviceTable: EntityInsertionAdapter<DeviceTable>

  private val __insertionAdapterOfEventTable: EntityInsertionAdapter<EventTable>

  private val __insertionAdapterOfBreakTable: EntityInsertionAdapter<BreakTable>

  private val __insertionAdapterOfNotificationTable: EntityInsertionAdapter<NotificationTable>

  private val __insertionAdapterOfTemplateTable: EntityInsertionAdapter<TemplateTable>

  private val __insertionAdapterOfRotationTable: EntityInsertionAdapter<RotationTable>

  private val __insertionAdapterOfRotationDayTable: EntityInsertionAdapter<RotationDayTable>

  private val __insertionAdapterOfReportTable: EntityInsertionAdapter<ReportTable>

  private val __insertionAdapterOfCalendarSyncTaskTable:
      EntityInsertionAdapter<CalendarSyncTaskTable>

  private val __insertionAdapterOfCalendarSyncMappingTable:
      EntityInsertionAdapter<CalendarSyncMappingTable>

  /**
   * Each shared statement is a parameterless DELETE of a whole table; acquire hands out the
   * compiled statement and release must follow, or the statement is not returned for the next
   * caller to reuse.
   */
  private val __preparedStmtOfDeleteAllEvents: SharedSQLiteStatement

  private val __preparedStmtOfDeleteAllTemplates: SharedSQLiteStatement

  private val __preparedStmtOfDeleteAllRotations: SharedSQLiteStatement

  private val __preparedStmtOfDeleteAllRotationDays: SharedSQLiteStatement

  private val __preparedStmtOfDeleteAllReports: SharedSQLiteStatement

  private val __preparedStmtOfDeleteAllBreaks: SharedSQLiteStatement

  private val __preparedStmtOfDeleteAllNotifications: SharedSQLiteStatement

  private val __preparedStmtOfDeleteCalendars: SharedSQLiteStatement

  private val __preparedStmtOfDeleteAllUsers: SharedSQLiteStatement

  private val __preparedStmtOfDeleteAllDevices: SharedSQLiteStatement

  private val __preparedStmtOfDeleteAllInvites: SharedSQLiteStatement

  private val __preparedStmtOfDeleteAllAuthorizedUsers: SharedSQLiteStatement

  /**
   * Targets SQLite's internal sqlite_sequence table rather than an app table; deleteSequences
   * explains the effect.
   */
  private val __preparedStmtOfDeleteSequences: SharedSQLiteStatement
  /**
   * Builds all thirteen adapters and all thirteen delete statements as objects up front; SQL text
   * from createQuery is compiled only when a statement is first acquired, so a typo in it surfaces
   * at first use, not here.
   */
  init {
    this.__db = __db
    // Calendar rows have 16 columns, and the bind indexes below run from 1 to 16 in the same
    // order. The id goes through nullif(?, 0): an entity with id 0 binds NULL, so SQLite assigns a
    // new key. An entity with id 12 keeps 12, and because of OR REPLACE it overwrites any existing
    // row 12 instead of failing on the clash.
    this.__insertionAdapterOfCalendarTable = object : EntityInsertionAdapter<CalendarTable>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `calendar` (`id`,`syncStatus`,`lastSyncDate`,`name`,`type`,`color`,`ownerUserId`,`selected`,`reSyncDate`,`lastSyncSchemaVersion`,`calendarId`,`cloudId`,`cloudInSync`,`localLastModified`,`cloudLastModified`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Indexes are 1-based and must match the column list in createQuery position by position;
      // adding, removing or reordering a column means changing both together, or values silently
      // land in the wrong column.
      protected override fun bind(statement: SupportSQLiteStatement, entity: CalendarTable) {
        statement.bindLong(1, entity.id)
        // The sync status is stored as whatever string fromSyncStatus produces, so reading it back
        // depends on the matching converter.
        statement.bindString(2, DatabaseTypeConverters.fromSyncStatus(entity.syncStatus))
        val _tmpLastSyncDate: String? = entity.lastSyncDate
        // Every index is bound on each call, NULL included, because the same compiled statement is
        // reused for every entity in the list.
        if (_tmpLastSyncDate == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, _tmpLastSyncDate)
        }
        statement.bindString(4, entity.name)
        // fromCalendarType reduces the type to an Int, which is widened because SQLite binds
        // integers as 64-bit longs.
        statement.bindLong(5, DatabaseTypeConverters.fromCalendarType(entity.type).toLong())
        statement.bindString(6, entity.color)
        val _tmpOwnerUserId: OwnerUserId? = entity.ownerUserId
        if (_tmpOwnerUserId == null) {
          statement.bindNull(7)
        } else {
          // Only the wrapped string value of OwnerUserId is stored, not the wrapper; a missing
          // owner becomes NULL.
          statement.bindString(7, _tmpOwnerUserId.value)
        }
        // Booleans are stored as integers because SQLite has no boolean type: selected true binds
        // 1, false binds 0.
        val _tmp: Int = if (entity.selected) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpReSyncDate: String? = entity.reSyncDate
        if (_tmpReSyncDate == null) {
          statement.bindNull(9)
        } else {
          statement.bindString(9, _tmpReSyncDate)
        }
        statement.bindLong(10, entity.lastSyncSchemaVersion.toLong())
        statement.bindString(11, entity.calendarId.value)
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(12)
        } else {
          statement.bindString(12, _tmpCloudId)
        }
        val _tmp_1: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        // Both modification stamps are bound as REAL, so any fractional part of the double is
        // kept.
        statement.bindDouble(14, entity.localLastModified)
        statement.bindDouble(15, entity.cloudLastModified)
        val _tmp_2: Int = if (entity.deleted) 1 else 0
        statement.bindLong(16, _tmp_2.toLong())
      }
    }
    // User rows, 7 columns. As in every adapter here, id 0 becomes NULL so a fresh key is
    // assigned, and an existing key is replaced.
    this.__insertionAdapterOfUserTable = object : EntityInsertionAdapter<UserTable>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `user` (`id`,`userId`,`username`,`firstName`,`lastName`,`country`,`hasPro`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: UserTable) {
        statement.bindLong(1, entity.id)
        statement.bindString(2, entity.userId)
        statement.bindString(3, entity.username)
        // firstName, lastName and country are optional and may be NULL, whereas userId and
        // username are always bound as strings.
        val _tmpFirstName: String? = entity.firstName
        if (_tmpFirstName == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmpFirstName)
        }
        val _tmpLastName: String? = entity.lastName
        if (_tmpLastName == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, _tmpLastName)
        }
        val _tmpCountry: String? = entity.country
        if (_tmpCountry == null) {
          statement.bindNull(6)
        } else {
          statement.bindString(6, _tmpCountry)
        }
        // hasPro is stored as 1 for true and 0 for false.
        val _tmp: Int = if (entity.hasPro) 1 else 0
        statement.bindLong(7, _tmp.toLong())
      }
    }
    // Device rows, 8 columns; only pushToken and profession may be NULL.
    this.__insertionAdapterOfDeviceTable = object : EntityInsertionAdapter<DeviceTable>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `device` (`id`,`deviceId`,`pushToken`,`locale`,`appVersion`,`sharedCalendarSelection`,`loginType`,`profession`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: DeviceTable) {
        statement.bindLong(1, entity.id)
        statement.bindString(2, entity.deviceId)
        val _tmpPushToken: String? = entity.pushToken
        if (_tmpPushToken == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, _tmpPushToken)
        }
        statement.bindString(4, entity.locale)
        statement.bindString(5, entity.appVersion)
        // sharedCalendarSelection is a collection packed into one text column by stringsToString;
        // anything reading the column must unpack it with the matching converter.
        statement.bindString(6, DatabaseTypeConverters.stringsToString(entity.sharedCalendarSelection))
        statement.bindString(7, entity.loginType)
        val _tmpProfession: String? = entity.profession
        if (_tmpProfession == null) {
          statement.bindNull(8)
        } else {
          statement.bindString(8, _tmpProfession)
        }
      }
    }
    // Event rows may carry an embedded location, which is not a separate table but five columns on
    // the event row itself.
    this.__insertionAdapterOfEventTable = object : EntityInsertionAdapter<EventTable>(__db) {
      // 24 columns and 24 placeholders. The embedded location is flattened into the five location_
      // columns at positions 20 to 24.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `event` (`id`,`eventUuid`,`date`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`note`,`startTime`,`endTime`,`endDate`,`allDay`,`type`,`title`,`recurrenceRule`,`templateId`,`calendarId`,`ownerUserId`,`location_address1`,`location_address2`,`location_longitude`,`location_latitude`,`location_viewport`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: EventTable) {
        statement.bindLong(1, entity.id)
        statement.bindString(2, entity.eventUuid)
        // date and endDate are stored as integers after toLong, while startTime and endTime are
        // bound as REAL.
        statement.bindLong(3, entity.date.toLong())
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmpCloudId)
        }
        val _tmp: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        statement.bindDouble(7, entity.localLastModified)
        statement.bindDouble(8, entity.cloudLastModified)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(9)
        } else {
          statement.bindString(9, _tmpNote)
        }
        statement.bindDouble(10, entity.startTime)
        statement.bindDouble(11, entity.endTime)
        statement.bindLong(12, entity.endDate.toLong())
        val _tmp_3: Int = if (entity.allDay) 1 else 0
        statement.bindLong(13, _tmp_3.toLong())
        // The event type goes through fromEventType to an Int and is stored as an integer code.
        statement.bindLong(14, DatabaseTypeConverters.fromEventType(entity.type).toLong())
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(15)
        } else {
          statement.bindString(15, _tmpTitle)
        }
        val _tmpRecurrenceRule: String? = entity.recurrenceRule
        if (_tmpRecurrenceRule == null) {
          statement.bindNull(16)
        } else {
          statement.bindString(16, _tmpRecurrenceRule)
        }
        // A missing templateId or calendarId is stored as NULL rather than 0, so it never matches
        // a real key.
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
        val _tmpOwnerUserId: OwnerUserId? = entity.ownerUserId
        if (_tmpOwnerUserId == null) {
          statement.bindNull(19)
        } else {
          statement.bindString(19, _tmpOwnerUserId.value)
        }
        // A present location fills all five location_ columns, and address2 may still be NULL. An
        // absent location writes NULL to all five. Because address1 is always bound as a string
        // when a location exists, a row with a NULL location_address1 is how a missing location
        // reads back.
        val _tmpLocation: LocationTable? = entity.location
        if (_tmpLocation != null) {
          statement.bindString(20, _tmpLocation.address1)
          val _tmpAddress2: String? = _tmpLocation.address2
          if (_tmpAddress2 == null) {
            statement.bindNull(21)
          } else {
            statement.bindString(21, _tmpAddress2)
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
      }
    }
    // One break table serves both owners: templateId and eventId are each optional, and whichever
    // link is absent is stored as NULL.
    this.__insertionAdapterOfBreakTable = object : EntityInsertionAdapter<BreakTable>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `break` (`id`,`breakUuid`,`startTime`,`duration`,`isWorkTime`,`templateId`,`eventId`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: BreakTable) {
        statement.bindLong(1, entity.id)
        statement.bindString(2, entity.breakUuid)
        statement.bindDouble(3, entity.startTime)
        // startTime and duration are stored as REAL; isWorkTime becomes 1 or 0.
        statement.bindDouble(4, entity.duration)
        val _tmp: Int = if (entity.isWorkTime) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmpTemplateId: Long? = entity.templateId
        if (_tmpTemplateId == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpTemplateId)
        }
        val _tmpEventId: Long? = entity.eventId
        if (_tmpEventId == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpEventId)
        }
      }
    }
    // Notification rows, 8 columns, with the same optional eventId and templateId links as breaks.
    this.__insertionAdapterOfNotificationTable = object : EntityInsertionAdapter<NotificationTable>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `notification` (`id`,`notificationUuid`,`direction`,`origin`,`offset`,`date`,`eventId`,`templateId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: NotificationTable) {
        statement.bindLong(1, entity.id)
        statement.bindString(2, entity.notificationUuid)
        // direction and origin are widened to long and stored as plain integers.
        statement.bindLong(3, entity.direction.toLong())
        statement.bindLong(4, entity.origin.toLong())
        statement.bindDouble(5, entity.offset)
        // dateToTimestamp yields a nullable Long, and a null result is stored as NULL instead of a
        // number, so an unset date cannot be mistaken for a stored one.
        val _tmp: Long? = DatabaseTypeConverters.dateToTimestamp(entity.date)
        if (_tmp == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmp)
        }
        val _tmpEventId: Long? = entity.eventId
        if (_tmpEventId == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpEventId)
        }
        val _tmpTemplateId: Long? = entity.templateId
        if (_tmpTemplateId == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpTemplateId)
        }
      }
    }
    // Template rows mirror events in their sync columns: cloudId, cloudInSync, deleted and the two
    // REAL modification stamps.
    this.__insertionAdapterOfTemplateTable = object : EntityInsertionAdapter<TemplateTable>(__db) {
      // 23 columns. The location columns carry the location_ prefix and sit at positions 19 to 23.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `template` (`id`,`templateUuid`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`abbreviation`,`color`,`archived`,`title`,`startTime`,`endTime`,`sortOrder`,`created`,`allDay`,`ownerUserId`,`calendarId`,`location_address1`,`location_address2`,`location_longitude`,`location_latitude`,`location_viewport`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: TemplateTable) {
        statement.bindLong(1, entity.id)
        statement.bindString(2, entity.templateUuid)
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, _tmpCloudId)
        }
        val _tmp: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        statement.bindDouble(6, entity.localLastModified)
        statement.bindDouble(7, entity.cloudLastModified)
        statement.bindString(8, entity.abbreviation)
        statement.bindString(9, entity.color)
        val _tmp_2: Int = if (entity.archived) 1 else 0
        statement.bindLong(10, _tmp_2.toLong())
        statement.bindString(11, entity.title)
        statement.bindDouble(12, entity.startTime)
        statement.bindDouble(13, entity.endTime)
        // sortOrder is widened to long; the ordering it encodes is kept as a plain integer.
        statement.bindLong(14, entity.sortOrder.toLong())
        // created passes through dateToTimestamp like notification dates; a null timestamp becomes
        // NULL.
        val _tmp_3: Long? = DatabaseTypeConverters.dateToTimestamp(entity.created)
        if (_tmp_3 == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmp_3)
        }
        val _tmp_4: Int = if (entity.allDay) 1 else 0
        statement.bindLong(16, _tmp_4.toLong())
        val _tmpOwnerUserId: OwnerUserId? = entity.ownerUserId
        if (_tmpOwnerUserId == null) {
          statement.bindNull(17)
        } else {
          statement.bindString(17, _tmpOwnerUserId.value)
        }
        val _tmpCalendarId: Long? = entity.calendarId
        if (_tmpCalendarId == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpCalendarId)
        }
        // Same embedded-location rule as events, shifted to indexes 19 to 23: all five columns are
        // filled or all five are NULL.
        val _tmpLocation: LocationTable? = entity.location
        if (_tmpLocation != null) {
          statement.bindString(19, _tmpLocation.address1)
          val _tmpAddress2: String? = _tmpLocation.address2
          if (_tmpAddress2 == null) {
            statement.bindNull(20)
          } else {
            statement.bindString(20, _tmpAddress2)
          }
          statement.bindDouble(21, _tmpLocation.longitude)
          statement.bindDouble(22, _tmpLocation.latitude)
          statement.bindDouble(23, _tmpLocation.viewport)
        } else {
          statement.bindNull(19)
          statement.bindNull(20)
          statement.bindNull(21)
          statement.bindNull(22)
          statement.bindNull(23)
        }
      }
    }
    // Rotation rows, 10 columns; days is stored as an integer after toLong.
    this.__insertionAdapterOfRotationTable = object : EntityInsertionAdapter<RotationTable>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `rotation` (`id`,`rotationUuid`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`title`,`days`,`sortOrder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: RotationTable) {
        statement.bindLong(1, entity.id)
        statement.bindString(2, entity.rotationUuid)
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, _tmpCloudId)
        }
        val _tmp: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        statement.bindDouble(6, entity.localLastModified)
        statement.bindDouble(7, entity.cloudLastModified)
        statement.bindString(8, entity.title)
        statement.bindLong(9, entity.days.toLong())
        statement.bindLong(10, entity.sortOrder.toLong())
      }
    }
    // One row per day slot of a rotation. rotationId is bound directly as a long and never NULL,
    // unlike the optional links elsewhere. templateIds is a list joined into one text column by
    // stringsToString.
    this.__insertionAdapterOfRotationDayTable = object : EntityInsertionAdapter<RotationDayTable>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `rotation_day` (`id`,`day`,`templateIds`,`rotationId`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: RotationDayTable) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.day.toLong())
        statement.bindString(3, DatabaseTypeConverters.stringsToString(entity.templateIds))
        statement.bindLong(4, entity.rotationId)
      }
    }
    // Report rows, 13 columns; config and type are stored as text exactly as given, and
    // skipTemplates is packed by stringsToString.
    this.__insertionAdapterOfReportTable = object : EntityInsertionAdapter<ReportTable>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `report` (`id`,`reportUuid`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`title`,`skipTemplates`,`config`,`sortOrder`,`type`,`autoCreated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: ReportTable) {
        statement.bindLong(1, entity.id)
        statement.bindString(2, entity.reportUuid)
        val _tmpCloudId: String? = entity.cloudId
        if (_tmpCloudId == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, _tmpCloudId)
        }
        val _tmp: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        statement.bindDouble(6, entity.localLastModified)
        statement.bindDouble(7, entity.cloudLastModified)
        statement.bindString(8, entity.title)
        statement.bindString(9, DatabaseTypeConverters.stringsToString(entity.skipTemplates))
        statement.bindString(10, entity.config)
        statement.bindLong(11, entity.sortOrder.toLong())
        statement.bindString(12, entity.type)
        // autoCreated becomes 1 or 0 like every other boolean here.
        val _tmp_2: Int = if (entity.autoCreated) 1 else 0
        statement.bindLong(13, _tmp_2.toLong())
      }
    }
    // Sync task rows have only three columns; a task whose created date converts to null is stored
    // with created NULL.
    this.__insertionAdapterOfCalendarSyncTaskTable = object : EntityInsertionAdapter<CalendarSyncTaskTable>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `calendar_sync_task` (`id`,`calendarEntryUuid`,`created`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SupportSQLiteStatement,
          entity: CalendarSyncTaskTable) {
        statement.bindLong(1, entity.id)
        statement.bindString(2, entity.calendarEntryUuid)
        val _tmp: Long? = DatabaseTypeConverters.dateToTimestamp(entity.created)
        if (_tmp == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmp)
        }
      }
    }
    // Sync mapping rows, 8 columns: the entry title is required, the calendar name is optional,
    // the times are REAL and the date is an integer.
    this.__insertionAdapterOfCalendarSyncMappingTable = object : EntityInsertionAdapter<CalendarSyncMappingTable>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `calendar_sync_mapping` (`id`,`calendarEntryUuid`,`calendarEntryTitle`,`calendarEntryCalendarName`,`calendarEntryStartTime`,`calendarEntryEndTime`,`calendarEntryDate`,`calendarEntryAllDay`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement,
          entity: CalendarSyncMappingTable) {
        statement.bindLong(1, entity.id)
        statement.bindString(2, entity.calendarEntryUuid)
        statement.bindString(3, entity.calendarEntryTitle)
        val _tmpCalendarEntryCalendarName: String? = entity.calendarEntryCalendarName
        if (_tmpCalendarEntryCalendarName == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmpCalendarEntryCalendarName)
        }
        statement.bindDouble(5, entity.calendarEntryStartTime)
        statement.bindDouble(6, entity.calendarEntryEndTime)
        statement.bindLong(7, entity.calendarEntryDate.toLong())
        val _tmp: Int = if (entity.calendarEntryAllDay) 1 else 0
        statement.bindLong(8, _tmp.toLong())
      }
    }
    // The plain DELETE statements have no WHERE clause and no parameters, so each one removes
    // every row of its table.
    this.__preparedStmtOfDeleteAllEvents = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM event"
    }
    this.__preparedStmtOfDeleteAllTemplates = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM template"
    }
    this.__preparedStmtOfDeleteAllRotations = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM rotation"
    }
    this.__preparedStmtOfDeleteAllRotationDays = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM rotation_day"
    }
    this.__preparedStmtOfDeleteAllReports = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM report"
    }
    this.__preparedStmtOfDeleteAllBreaks = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM break"
    }
    this.__preparedStmtOfDeleteAllNotifications = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM notification"
    }
    this.__preparedStmtOfDeleteCalendars = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM calendar"
    }
    this.__preparedStmtOfDeleteAllUsers = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM user"
    }
    this.__preparedStmtOfDeleteAllDevices = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM device"
    }
    this.__preparedStmtOfDeleteAllInvites = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM invite"
    }
    this.__preparedStmtOfDeleteAllAuthorizedUsers = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM authorized_user"
    }
    // sqlite_sequence is the table where SQLite records the highest key handed out to each table
    // declared AUTOINCREMENT.
    this.__preparedStmtOfDeleteSequences = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM sqlite_sequence"
    }
  }

  /**
   * CoroutinesRoom.execute with true runs the callable on Room's transaction executor and suspends
   * the caller until it returns. When the caller already holds an open transaction, as inside
   * insertAll, the callable runs directly within that transaction.
   */
  public override suspend fun insertCalendars(calendars: List<CalendarTable>): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      // The order is begin, insert the whole list, mark success, then end in finally. If any
      // entity fails, success is never marked, and endTransaction rolls back the rows already
      // written from this list. An empty list writes no rows but still opens and closes a
      // transaction.
      __db.beginTransaction()
      try {
        __insertionAdapterOfCalendarTable.insert(calendars)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Users follow the same all-or-nothing pattern; two users in one list with the same nonzero id
   * leave only the later one, because OR REPLACE replaces the earlier row.
   */
  public override suspend fun insertUsers(users: List<UserTable>): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfUserTable.insert(users)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Devices are written as one transaction; a failure on any row discards the whole list.
   */
  public override suspend fun insertDevices(devices: List<DeviceTable>): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfDeviceTable.insert(devices)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Event inserts carry up to 24 bound values per row, including the flattened location, all
   * inside a single transaction for the list.
   */
  public override suspend fun insertEvents(events: List<EventTable>): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfEventTable.insert(events)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * One method serves both event breaks and template breaks, since both live in the break table
   * and differ only in which link is set.
   */
  public override suspend fun insertBreaks(breaks: List<BreakTable>): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfBreakTable.insert(breaks)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Notifications for events and for templates share this method and table, as breaks do.
   */
  public override suspend fun insertNotifications(notifications: List<NotificationTable>): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfNotificationTable.insert(notifications)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Templates are written in one transaction; rows keep their given ids unless the id is 0.
   */
  public override suspend fun insertTemplates(templates: List<TemplateTable>): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfTemplateTable.insert(templates)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Rotations are inserted in one transaction. The rotation_day rows that point at them go through
   * insertRotationsDays separately, and their rotationId values must match the keys stored here.
   */
  public override suspend fun insertRotations(rotations: List<RotationTable>): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfRotationTable.insert(rotations)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Rotation days are inserted as a separate list; each row's rotationId is written as given and
   * is not checked here.
   */
  public override suspend fun insertRotationsDays(rotationsDays: List<RotationDayTable>): Unit =
      CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfRotationDayTable.insert(rotationsDays)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Reports are written in one transaction for the list; an existing key is replaced.
   */
  public override suspend fun insertReports(reports: List<ReportTable>): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfReportTable.insert(reports)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Sync tasks are inserted as one transaction; replacement happens when a row clashes on a key,
   * per OR REPLACE.
   */
  public override suspend fun insertSyncTasks(syncTasks: List<CalendarSyncTaskTable>): Unit =
      CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfCalendarSyncTaskTable.insert(syncTasks)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Sync mappings use the same pattern; this is the last of the per-table insert methods.
   */
  public override suspend fun insertSyncMappings(syncMappings: List<CalendarSyncMappingTable>): Unit =
      CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfCalendarSyncMappingTable.insert(syncMappings)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Runs the interface's default insertAll body inside withTransaction. Every DAO call the body
   * makes then joins one outer transaction, and the nested begin and end pairs of those calls do
   * not commit on their own. An exception escaping the body makes withTransaction roll back
   * everything written so far, so a failure in a later list also discards earlier ones.
   */
  public override suspend fun insertAll(
    calendars: List<CalendarTable>,
    users: List<UserTable>,
    devices: List<DeviceTable>,
    events: List<EventTable>,
    eventBreaks: List<BreakTable>,
    templateBreaks: List<BreakTable>,
    eventNotifications: List<NotificationTable>,
    templateNotifications: List<NotificationTable>,
    templates: List<TemplateTable>,
    rotations: List<RotationTable>,
    rotationsDays: List<RotationDayTable>,
    reports: List<ReportTable>,
    syncTasks: List<CalendarSyncTaskTable>,
    syncMappings: List<CalendarSyncMappingTable>,
  ): Unit = __db.withTransaction {
    // The super@ qualifier reaches the interface's default implementation; a plain insertAll call
    // here would call this override again and recurse without end.
    super@MigrationDao_Impl.insertAll(calendars, users, devices, events, eventBreaks, templateBreaks,
        eventNotifications, templateNotifications, templates, rotations, rotationsDays, reports,
        syncTasks, syncMappings)
  }

  /**
   * Wraps the interface's default wipeDatabase body in one transaction, so the deletes it issues
   * through this DAO take effect together or are all rolled back.
   */
  public override suspend fun wipeDatabase(): Unit = __db.withTransaction {
    // The super@ qualifier again selects the default body; without it this override would call
    // itself.
    super@MigrationDao_Impl.wipeDatabase()
  }

  /**
   * acquire borrows the shared DELETE statement. The transaction wraps only the execution, and
   * release sits in the outer finally, so the statement is returned even if beginTransaction or
   * the delete throws.
   */
  public override suspend fun deleteAllEvents(): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllEvents.acquire()
      try {
        __db.beginTransaction()
        try {
          // executeUpdateDelete returns the number of rows removed, and that count is discarded;
          // on an empty table it removes 0 rows and still commits.
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteAllEvents.release(_stmt)
      }
    }
  })

  /**
   * Empties the template table using the same acquire, transaction and release order as
   * deleteAllEvents.
   */
  public override suspend fun deleteAllTemplates(): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllTemplates.acquire()
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteAllTemplates.release(_stmt)
      }
    }
  })

  /**
   * Empties the rotation table; rotation_day rows are removed separately by deleteAllRotationDays.
   */
  public override suspend fun deleteAllRotations(): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllRotations.acquire()
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteAllRotations.release(_stmt)
      }
    }
  })

  /**
   * Empties rotation_day; this removes every day slot regardless of which rotation it belongs to.
   */
  public override suspend fun deleteAllRotationDays(): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllRotationDays.acquire()
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteAllRotationDays.release(_stmt)
      }
    }
  })

  /**
   * Empties the report table in its own transaction, or in the caller's transaction when one is
   * already open.
   */
  public override suspend fun deleteAllReports(): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllReports.acquire()
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteAllReports.release(_stmt)
      }
    }
  })

  /**
   * Empties the break table, removing the breaks of events and of templates alike, since both
   * share it.
   */
  public override suspend fun deleteAllBreaks(): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllBreaks.acquire()
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteAllBreaks.release(_stmt)
      }
    }
  })

  /**
   * Empties the notification table, including notifications for both events and templates.
   */
  public override suspend fun deleteAllNotifications(): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllNotifications.acquire()
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteAllNotifications.release(_stmt)
      }
    }
  })

  /**
   * Empties the calendar table; despite the name lacking All, the statement has no filter either.
   */
  public override suspend fun deleteCalendars(): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteCalendars.acquire()
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteCalendars.release(_stmt)
      }
    }
  })

  /**
   * Empties the user table with the same acquire and release discipline.
   */
  public override suspend fun deleteAllUsers(): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllUsers.acquire()
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteAllUsers.release(_stmt)
      }
    }
  })

  /**
   * Empties the device table.
   */
  public override suspend fun deleteAllDevices(): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllDevices.acquire()
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteAllDevices.release(_stmt)
      }
    }
  })

  /**
   * Empties the invite table, which none of the insert methods above writes to.
   */
  public override suspend fun deleteAllInvites(): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllInvites.acquire()
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteAllInvites.release(_stmt)
      }
    }
  })

  /**
   * Empties authorized_user, another table with no insert method in this class.
   */
  public override suspend fun deleteAllAuthorizedUsers(): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAllAuthorizedUsers.acquire()
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteAllAuthorizedUsers.release(_stmt)
      }
    }
  })

  /**
   * Clearing sqlite_sequence resets the key counters of AUTOINCREMENT tables. After the app tables
   * are emptied, new keys then start again from 1 instead of continuing past the highest key ever
   * used. For example, if 500 events were deleted, the next event would otherwise get key 501.
   * Tables without AUTOINCREMENT have no entry there, so this call does not affect them.
   */
  public override suspend fun deleteSequences(): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      // Follows the same pattern as the other deletes: the statement is borrowed, the delete runs
      // in a transaction, and release happens in finally.
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteSequences.acquire()
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __preparedStmtOfDeleteSequences.release(_stmt)
      }
    }
  })

  /**
   * Lists the type converter classes this DAO needs supplied from outside. The list is empty, and
   * the DatabaseTypeConverters functions above are called directly on that type.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
