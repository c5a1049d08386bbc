/*
 * Builds and checks the app's Room-backed SQLite database and hands out its DAOs.
 * createOpenDelegate returns the object Room drives when a file is opened. That object holds the
 * DDL for a new file and the drop list for a destructive reset. It also holds per-connection setup
 * that turns on foreign keys and starts change tracking, plus a validator that compares each table
 * with its expected shape after migrations. The same sixteen table names appear in the DDL, the
 * drop list, the validator, createInvalidationTracker and clearAllTables, so adding or renaming a
 * table means touching every one of those lists. Migrations and required type converters are
 * reported to Room, and each DAO is built on first request and reused after that.
 */
package app.zentalin.common.data.room

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.calendar.data.db.OwnCalendarDao_Impl
import app.zentalin.calendar.data.db.OwnerUserDao
import app.zentalin.calendar.data.db.OwnerUserDao_Impl
import app.zentalin.calendar.data.db.SharedCalendarDao
import app.zentalin.calendar.data.db.SharedCalendarDao_Impl
import app.zentalin.cloud.data.CloudSyncDao
import app.zentalin.cloud.data.CloudSyncDao_Impl
import app.zentalin.cloud.data.db.DeviceDao
import app.zentalin.cloud.data.db.DeviceDao_Impl
import app.zentalin.cloud.data.db.GeneralDao
import app.zentalin.cloud.data.db.GeneralDao_Impl
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.db.EventDao_Impl
import app.zentalin.export.data.CalendarExportDao
import app.zentalin.export.data.CalendarExportDao_Impl
import app.zentalin.notification.data.db.AlarmRequestDao
import app.zentalin.notification.data.db.AlarmRequestDao_Impl
import app.zentalin.reports.data.db.ReportDao
import app.zentalin.reports.data.db.ReportDao_Impl
import app.zentalin.rotations.data.db.RotationDao
import app.zentalin.rotations.data.db.RotationDao_Impl
import app.zentalin.sharing.data.db.AuthorizedUsersDao
import app.zentalin.sharing.data.db.AuthorizedUsersDao_Impl
import app.zentalin.sharing.data.db.InvitesDao
import app.zentalin.sharing.data.db.InvitesDao_Impl
import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.templates.data.db.TemplateDao_Impl
import app.zentalin.user.data.db.UserDao
import app.zentalin.user.data.db.UserDao_Impl

import kotlin.reflect.KClass

/**
 * Room database implementation for ZentalinDatabase at schema version 7. It creates and
 * validates sixteen tables, enables foreign keys on every connection, and hands out one DAO
 * instance per type.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ZentalinDatabase_Impl : ZentalinDatabase() {
  /**
   * Each DAO field below is a Kotlin lazy in its default synchronized mode. The first accessor
   * call constructs the implementation with this database as its owner, and concurrent first calls
   * still share one instance. A DAO that is never requested is never built.
   */
  private val _generalDao: Lazy<GeneralDao_Impl> = lazy {
    GeneralDao_Impl(this)
  }

  /**
   * Exposed through syncDao() rather than an accessor named after the type; its converter list is
   * registered under CloudSyncDao::class in getRequiredTypeConverterClasses.
   */
  private val _cloudSyncDao: Lazy<CloudSyncDao_Impl> = lazy {
    CloudSyncDao_Impl(this)
  }

  /**
   * Backs userDao(); built from the same database instance as every other DAO, so all of them
   * share its connections and invalidation tracker.
   */
  private val _userDao: Lazy<UserDao_Impl> = lazy {
    UserDao_Impl(this)
  }

  /**
   * Backs deviceDao(); constructed only on the first call to that accessor.
   */
  private val _deviceDao: Lazy<DeviceDao_Impl> = lazy {
    DeviceDao_Impl(this)
  }

  /**
   * Backs eventDao(); like the others, the instance is cached for the lifetime of this database
   * object.
   */
  private val _eventDao: Lazy<EventDao_Impl> = lazy {
    EventDao_Impl(this)
  }

  /**
   * Backs reportDao().
   */
  private val _reportDao: Lazy<ReportDao_Impl> = lazy {
    ReportDao_Impl(this)
  }

  /**
   * Backs templateDao().
   */
  private val _templateDao: Lazy<TemplateDao_Impl> = lazy {
    TemplateDao_Impl(this)
  }

  /**
   * Backs rotationDao().
   */
  private val _rotationDao: Lazy<RotationDao_Impl> = lazy {
    RotationDao_Impl(this)
  }

  /**
   * Backs calendarExportDao().
   */
  private val _calendarExportDao: Lazy<CalendarExportDao_Impl> = lazy {
    CalendarExportDao_Impl(this)
  }

  /**
   * MigrationDao_Impl has no import, so it resolves from this package; it backs migrationDao().
   */
  private val _migrationDao: Lazy<MigrationDao_Impl> = lazy {
    MigrationDao_Impl(this)
  }

  /**
   * Backs invitesDao().
   */
  private val _invitesDao: Lazy<InvitesDao_Impl> = lazy {
    InvitesDao_Impl(this)
  }

  /**
   * Backs authorizedUsersDao().
   */
  private val _authorizedUsersDao: Lazy<AuthorizedUsersDao_Impl> = lazy {
    AuthorizedUsersDao_Impl(this)
  }

  /**
   * Exposed through calendarDao(), not an accessor named after OwnCalendarDao.
   */
  private val _ownCalendarDao: Lazy<OwnCalendarDao_Impl> = lazy {
    OwnCalendarDao_Impl(this)
  }

  /**
   * Backs sharedCalendarDao().
   */
  private val _sharedCalendarDao: Lazy<SharedCalendarDao_Impl> = lazy {
    SharedCalendarDao_Impl(this)
  }

  /**
   * Backs ownerUserDao().
   */
  private val _ownerUserDao: Lazy<OwnerUserDao_Impl> = lazy {
    OwnerUserDao_Impl(this)
  }

  /**
   * Backs alarmRequestDao().
   */
  private val _alarmRequestDao: Lazy<AlarmRequestDao_Impl> = lazy {
    AlarmRequestDao_Impl(this)
  }

  /**
   * Room calls this while setting up the database to get the delegate that creates, migrates,
   * validates and opens the file. The version 7 given here is the one Room stamps on a freshly
   * created file, and it is the target when migrating an older file.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first string is the identity hash that createAllTables also writes into
    // room_master_table. On later opens Room compares the stored hash with it, and also accepts
    // the second (legacy) hash. A stored value matching neither makes the open fail, so both must
    // stay in step with the schema below.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7, "01bea0b3d0a1f56e4194061e6fea56b9", "6e2908b3a47e1cadb951fe0cffa0f432") {
      // Runs only for a file that has no tables yet. Every statement uses IF NOT EXISTS, so a
      // table that already exists is skipped rather than causing an error.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every INTEGER id in this schema is declared AUTOINCREMENT. SQLite therefore never hands
        // a deleted row's id to a new row, and it keeps a sqlite_sequence table to track the
        // highest value used.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `username` TEXT NOT NULL, `firstName` TEXT, `lastName` TEXT, `country` TEXT, `hasPro` INTEGER NOT NULL)")
        // The two defaults fill sharedCalendarSelection and loginType when an insert omits them.
        // The validator compares the literal default text, so changing a default here also means
        // changing the expected "''" and "'email'" in onValidateSchema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `device` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` TEXT NOT NULL, `pushToken` TEXT, `locale` TEXT NOT NULL, `appVersion` TEXT NOT NULL, `sharedCalendarSelection` TEXT NOT NULL DEFAULT '', `loginType` TEXT NOT NULL DEFAULT 'email', `profession` TEXT)")
        // break is created before template and event, which it references; SQLite accepts such
        // forward references and resolves them only when rows are checked. Both parent columns are
        // nullable, and each cascades on delete. Deleting template 5 removes every break with
        // templateId 5, and deleting event 9 removes every break with eventId 9.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `break` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `breakUuid` TEXT NOT NULL, `startTime` REAL NOT NULL, `duration` REAL NOT NULL, `isWorkTime` INTEGER NOT NULL, `templateId` INTEGER, `eventId` INTEGER, FOREIGN KEY(`templateId`) REFERENCES `template`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`eventId`) REFERENCES `event`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Indexing each child-key column lets SQLite find the break rows to cascade-delete without
        // scanning the whole table when a template or event is removed.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_break_templateId` ON `break` (`templateId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_break_eventId` ON `break` (`eventId`)")
        // calendar_sync_mapping has no foreign keys and no index, and calendarEntryUuid is not
        // unique. The schema allows several mappings for one uuid, and lookups by uuid scan the
        // table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `calendar_sync_mapping` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `calendarEntryUuid` TEXT NOT NULL, `calendarEntryTitle` TEXT NOT NULL, `calendarEntryCalendarName` TEXT, `calendarEntryStartTime` REAL NOT NULL, `calendarEntryEndTime` REAL NOT NULL, `calendarEntryDate` INTEGER NOT NULL, `calendarEntryAllDay` INTEGER NOT NULL)")
        // Same shape rules as calendar_sync_mapping: no constraint ties calendarEntryUuid to any
        // other table, and duplicates are allowed.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `calendar_sync_task` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `calendarEntryUuid` TEXT NOT NULL, `created` INTEGER NOT NULL)")
        // cloudId, cloudInSync, deleted, localLastModified and cloudLastModified recur with
        // identical types in template, event, rotation and calendar, so code that reads them
        // generically relies on that shared layout. deleted is an ordinary NOT NULL column, and a
        // row flagged this way is still present for every query.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `report` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `reportUuid` TEXT NOT NULL, `cloudId` TEXT, `cloudInSync` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `localLastModified` REAL NOT NULL, `cloudLastModified` REAL NOT NULL, `title` TEXT NOT NULL, `skipTemplates` TEXT NOT NULL, `jobs` TEXT NOT NULL, `config` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `type` TEXT NOT NULL, `autoCreated` INTEGER NOT NULL)")
        // calendarId and ownerUserId carry no foreign key, so nothing stops them pointing at
        // missing rows. The location_ columns are plain nullable columns on this table.
        // ownerUserId states DEFAULT NULL explicitly, so the validator must expect the default
        // text "NULL" rather than no default.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `template` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `templateUuid` TEXT NOT NULL, `cloudId` TEXT, `cloudInSync` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `localLastModified` REAL NOT NULL, `cloudLastModified` REAL NOT NULL, `abbreviation` TEXT NOT NULL, `color` TEXT NOT NULL, `archived` INTEGER NOT NULL, `title` TEXT NOT NULL, `startTime` REAL NOT NULL, `endTime` REAL NOT NULL, `sortOrder` INTEGER NOT NULL, `created` INTEGER NOT NULL, `allDay` INTEGER NOT NULL, `ownerUserId` TEXT DEFAULT NULL, `calendarId` INTEGER, `location_address1` TEXT, `location_address2` TEXT, `location_longitude` REAL, `location_latitude` REAL, `location_viewport` REAL)")
        // Unlike break and notification, event uses ON DELETE SET NULL for templateId. Deleting
        // template 5 keeps every event that used it but rewrites their templateId to NULL.
        // calendarId and ownerUserId have no constraint.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventUuid` TEXT NOT NULL, `date` INTEGER NOT NULL, `cloudId` TEXT, `cloudInSync` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `localLastModified` REAL NOT NULL, `cloudLastModified` REAL NOT NULL, `note` TEXT, `startTime` REAL NOT NULL, `endTime` REAL NOT NULL, `endDate` INTEGER NOT NULL, `allDay` INTEGER NOT NULL, `type` INTEGER NOT NULL, `title` TEXT, `recurrenceRule` TEXT, `templateId` INTEGER, `calendarId` INTEGER, `ownerUserId` TEXT DEFAULT NULL, `location_address1` TEXT, `location_address2` TEXT, `location_longitude` REAL, `location_latitude` REAL, `location_viewport` REAL, FOREIGN KEY(`templateId`) REFERENCES `template`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        // Serves both template-based queries and the SET NULL update that runs on event when a
        // template row is deleted.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_event_templateId` ON `event` (`templateId`)")
        // Non-unique, so any number of events can share a date value.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_event_date` ON `event` (`date`)")
        // Same five sync columns as report, with no child-key index because rotation is only ever
        // a parent, namely of rotation_day.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `rotation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rotationUuid` TEXT NOT NULL, `cloudId` TEXT, `cloudInSync` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `localLastModified` REAL NOT NULL, `cloudLastModified` REAL NOT NULL, `title` TEXT NOT NULL, `days` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL)")
        // rotationId is NOT NULL with a cascading foreign key, so every rotation_day must belong
        // to an existing rotation (while foreign keys are on) and disappears with it. templateIds
        // is free TEXT with no constraint, so deleting a template leaves its id inside these
        // values.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `rotation_day` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `day` INTEGER NOT NULL, `templateIds` TEXT NOT NULL, `rotationId` INTEGER NOT NULL, FOREIGN KEY(`rotationId`) REFERENCES `rotation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Lets the cascade from rotation, and per-rotation lookups, find day rows without a full
        // scan.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_rotation_day_rotationId` ON `rotation_day` (`rotationId`)")
        // No key besides the autoincrement id; token is not unique at the schema level, so the
        // same token can be stored twice.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `invite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `token` TEXT NOT NULL, `inviteUrl` TEXT NOT NULL, `downloadUrl` TEXT NOT NULL, `tokenExpiresAt` INTEGER NOT NULL, `accepted` TEXT NOT NULL, `readPermissions` TEXT NOT NULL, `calendarIds` TEXT NOT NULL)")
        // Like invite, this table has no unique constraint on userId, so one user can appear in
        // several rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `authorized_user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `unread` INTEGER NOT NULL, `readPermissions` TEXT NOT NULL, `calendarIds` TEXT NOT NULL)")
        // Five columns carry defaults used when an insert omits them. The default for selected is
        // the SQL keyword true, which SQLite stores as 1. The validator checks these default texts
        // exactly as written here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `calendar` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `syncStatus` TEXT NOT NULL DEFAULT 'not_active', `lastSyncDate` TEXT, `name` TEXT NOT NULL DEFAULT '', `type` INTEGER NOT NULL, `color` TEXT NOT NULL DEFAULT 'bababa', `ownerUserId` TEXT, `selected` INTEGER NOT NULL DEFAULT true, `reSyncDate` TEXT, `lastSyncSchemaVersion` INTEGER NOT NULL DEFAULT 0, `calendarId` TEXT NOT NULL, `cloudId` TEXT, `cloudInSync` INTEGER NOT NULL, `localLastModified` REAL NOT NULL, `cloudLastModified` REAL NOT NULL, `deleted` INTEGER NOT NULL)")
        // Unique over the pair, but SQLite treats NULLs as distinct in unique indexes. Two rows
        // ("a", NULL) can coexist, while two rows ("a", "u1") violate the index and the second
        // insert fails unless the statement's conflict clause says otherwise.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_calendar_calendarId_ownerUserId` ON `calendar` (`calendarId`, `ownerUserId`)")
        // Non-unique index on the flag column, so queries filtered on selected avoid a full scan.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_calendar_selected` ON `calendar` (`selected`)")
        // Both parents cascade. Deleting template 5 removes notifications with templateId 5, while
        // events using template 5 only get templateId set to NULL, so notifications hanging off
        // those events through eventId survive. Deleting event 9 removes its notifications and its
        // breaks in the same statement.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notificationUuid` TEXT NOT NULL, `direction` INTEGER NOT NULL, `origin` INTEGER NOT NULL, `offset` REAL NOT NULL, `date` INTEGER, `eventId` INTEGER, `templateId` INTEGER, FOREIGN KEY(`eventId`) REFERENCES `event`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`templateId`) REFERENCES `template`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Child-key index for the event cascade.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_notification_eventId` ON `notification` (`eventId`)")
        // Child-key index for the template cascade.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_notification_templateId` ON `notification` (`templateId`)")
        // The only table whose key is TEXT without AUTOINCREMENT, so callers must supply id
        // themselves, and inserting an existing id hits the primary key. eventUuid and
        // notificationUuid are plain text with no foreign key, so deleting an event or
        // notification leaves these rows in place.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `alarm_request` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `triggerTime` INTEGER NOT NULL, `notificationUuid` TEXT NOT NULL, `title` TEXT, `body` TEXT, `eventUuid` TEXT NOT NULL, `recurrenceInstanceDateInt` INTEGER, PRIMARY KEY(`id`))")
        // userId is made unique by the index created next, so each userId can own at most one row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `owner_user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `name` TEXT NOT NULL, `color` TEXT NOT NULL)")
        // A second insert with the same userId fails, or replaces, depending on the conflict
        // strategy of the statement doing it.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_owner_user_userId` ON `owner_user` (`userId`)")
        // Room's bookkeeping table, which is not one of the sixteen entity tables and is never
        // dropped by dropAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single row, so recreating tables after a reset
        // overwrites the stored hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '01bea0b3d0a1f56e4194061e6fea56b9')")
      }

      // Room calls this when it rebuilds the file destructively, then runs createAllTables again.
      // It covers the same sixteen tables as the create list but leaves room_master_table, whose
      // single row the following createAllTables replaces.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `user`")
        connection.execSQL("DROP TABLE IF EXISTS `device`")
        connection.execSQL("DROP TABLE IF EXISTS `break`")
        connection.execSQL("DROP TABLE IF EXISTS `calendar_sync_mapping`")
        connection.execSQL("DROP TABLE IF EXISTS `calendar_sync_task`")
        connection.execSQL("DROP TABLE IF EXISTS `report`")
        connection.execSQL("DROP TABLE IF EXISTS `template`")
        connection.execSQL("DROP TABLE IF EXISTS `event`")
        connection.execSQL("DROP TABLE IF EXISTS `rotation`")
        connection.execSQL("DROP TABLE IF EXISTS `rotation_day`")
        connection.execSQL("DROP TABLE IF EXISTS `invite`")
        connection.execSQL("DROP TABLE IF EXISTS `authorized_user`")
        connection.execSQL("DROP TABLE IF EXISTS `calendar`")
        connection.execSQL("DROP TABLE IF EXISTS `notification`")
        connection.execSQL("DROP TABLE IF EXISTS `alarm_request`")
        connection.execSQL("DROP TABLE IF EXISTS `owner_user`")
      }

      // Runs after createAllTables on a brand-new file; no seed rows are inserted.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step touches the file; removes full-text-search sync triggers so
      // migrations can alter tables without stale triggers firing.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Intentionally empty: nothing extra runs after migrations before validation.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Room calls this after migrations to confirm the file matches what the DAOs expect. Tables
      // are checked one by one in a fixed order, and the first mismatch returns a failure
      // immediately, so later tables are not examined. A false result makes Room abort the open
      // with the returned message.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Column arguments are name, declared type, not-null flag, primary-key position (0 means
        // not in the key), default-value text and origin. The map is keyed by column name, so each
        // put must use the same name it describes.
        val _columnsUser: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Position 1 marks id as the first and only primary-key column of user.
        _columnsUser.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("username", TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("firstName", TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("lastName", TableInfo.Column("lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("country", TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("hasPro", TableInfo.Column("hasPro", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUser: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUser: MutableSet<TableInfo.Index> = mutableSetOf()
        // Expected and actual shapes are compared as whole TableInfo values, so columns, foreign
        // keys and indices all have to match. An empty set here means the live table must have
        // none.
        val _infoUser: TableInfo = TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser)
        val _existingUser: TableInfo = TableInfo.read(connection, "user")
        if (!_infoUser.equals(_existingUser)) {
          // trimMargin strips everything up to each leading pipe, so the message reads
          // "user(...UserTable)." followed by Expected and Found blocks, with both TableInfo
          // values printed in full for comparison.
          return RoomOpenDelegate.ValidationResult(false, """
              |user(app.zentalin.user.data.db.UserTable).
              | Expected:
              |""".trimMargin() + _infoUser + """
              |
              | Found:
              |""".trimMargin() + _existingUser)
        }
        // device is checked only if user matched; its two defaults are compared as the quoted text
        // from the DDL, quotes included.
        val _columnsDevice: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDevice.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDevice.put("deviceId", TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDevice.put("pushToken", TableInfo.Column("pushToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDevice.put("locale", TableInfo.Column("locale", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDevice.put("appVersion", TableInfo.Column("appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDevice.put("sharedCalendarSelection", TableInfo.Column("sharedCalendarSelection", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsDevice.put("loginType", TableInfo.Column("loginType", "TEXT", true, 0, "'email'", TableInfo.CREATED_FROM_ENTITY))
        _columnsDevice.put("profession", TableInfo.Column("profession", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDevice: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDevice: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDevice: TableInfo = TableInfo("device", _columnsDevice, _foreignKeysDevice, _indicesDevice)
        val _existingDevice: TableInfo = TableInfo.read(connection, "device")
        if (!_infoDevice.equals(_existingDevice)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |device(app.zentalin.cloud.data.db.DeviceTable).
              | Expected:
              |""".trimMargin() + _infoDevice + """
              |
              | Found:
              |""".trimMargin() + _existingDevice)
        }
        // break is the first table here whose expected shape includes foreign keys and indices,
        // both of which must match as well as the columns.
        val _columnsBreak: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBreak.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBreak.put("breakUuid", TableInfo.Column("breakUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBreak.put("startTime", TableInfo.Column("startTime", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBreak.put("duration", TableInfo.Column("duration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBreak.put("isWorkTime", TableInfo.Column("isWorkTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBreak.put("templateId", TableInfo.Column("templateId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBreak.put("eventId", TableInfo.Column("eventId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBreak: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // ForeignKey arguments are parent table, ON DELETE action, ON UPDATE action, child columns
        // and parent columns. The two lines encode the CASCADE/NO ACTION pairs from the break DDL;
        // writing "SET NULL" here would make an unchanged table fail validation.
        _foreignKeysBreak.add(TableInfo.ForeignKey("template", "CASCADE", "NO ACTION", listOf("templateId"), listOf("id")))
        _foreignKeysBreak.add(TableInfo.ForeignKey("event", "CASCADE", "NO ACTION", listOf("eventId"), listOf("id")))
        val _indicesBreak: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique flag, columns and sort orders; false and ASC match the
        // plain CREATE INDEX statements.
        _indicesBreak.add(TableInfo.Index("index_break_templateId", false, listOf("templateId"), listOf("ASC")))
        _indicesBreak.add(TableInfo.Index("index_break_eventId", false, listOf("eventId"), listOf("ASC")))
        val _infoBreak: TableInfo = TableInfo("break", _columnsBreak, _foreignKeysBreak, _indicesBreak)
        val _existingBreak: TableInfo = TableInfo.read(connection, "break")
        if (!_infoBreak.equals(_existingBreak)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |break(app.zentalin.shared.data.db.BreakTable).
              | Expected:
              |""".trimMargin() + _infoBreak + """
              |
              | Found:
              |""".trimMargin() + _existingBreak)
        }
        // A table with no keys or indexes must also have none in the file, since an extra index or
        // foreign key added by a migration would break equality.
        val _columnsCalendarSyncMapping: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCalendarSyncMapping.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSyncMapping.put("calendarEntryUuid", TableInfo.Column("calendarEntryUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSyncMapping.put("calendarEntryTitle", TableInfo.Column("calendarEntryTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSyncMapping.put("calendarEntryCalendarName", TableInfo.Column("calendarEntryCalendarName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSyncMapping.put("calendarEntryStartTime", TableInfo.Column("calendarEntryStartTime", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSyncMapping.put("calendarEntryEndTime", TableInfo.Column("calendarEntryEndTime", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSyncMapping.put("calendarEntryDate", TableInfo.Column("calendarEntryDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSyncMapping.put("calendarEntryAllDay", TableInfo.Column("calendarEntryAllDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCalendarSyncMapping: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCalendarSyncMapping: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCalendarSyncMapping: TableInfo = TableInfo("calendar_sync_mapping", _columnsCalendarSyncMapping, _foreignKeysCalendarSyncMapping, _indicesCalendarSyncMapping)
        val _existingCalendarSyncMapping: TableInfo = TableInfo.read(connection, "calendar_sync_mapping")
        if (!_infoCalendarSyncMapping.equals(_existingCalendarSyncMapping)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |calendar_sync_mapping(app.zentalin.export.data.CalendarSyncMappingTable).
              | Expected:
              |""".trimMargin() + _infoCalendarSyncMapping + """
              |
              | Found:
              |""".trimMargin() + _existingCalendarSyncMapping)
        }
        // Three columns only: id, uuid and an INTEGER created value, all NOT NULL.
        val _columnsCalendarSyncTask: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCalendarSyncTask.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSyncTask.put("calendarEntryUuid", TableInfo.Column("calendarEntryUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSyncTask.put("created", TableInfo.Column("created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCalendarSyncTask: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCalendarSyncTask: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCalendarSyncTask: TableInfo = TableInfo("calendar_sync_task", _columnsCalendarSyncTask, _foreignKeysCalendarSyncTask, _indicesCalendarSyncTask)
        val _existingCalendarSyncTask: TableInfo = TableInfo.read(connection, "calendar_sync_task")
        if (!_infoCalendarSyncTask.equals(_existingCalendarSyncTask)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |calendar_sync_task(app.zentalin.export.data.CalendarSyncTaskTable).
              | Expected:
              |""".trimMargin() + _infoCalendarSyncTask + """
              |
              | Found:
              |""".trimMargin() + _existingCalendarSyncTask)
        }
        // report is expected to have no foreign keys or indexes, matching its DDL.
        val _columnsReport: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReport.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("reportUuid", TableInfo.Column("reportUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("cloudId", TableInfo.Column("cloudId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("cloudInSync", TableInfo.Column("cloudInSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("localLastModified", TableInfo.Column("localLastModified", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("cloudLastModified", TableInfo.Column("cloudLastModified", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("skipTemplates", TableInfo.Column("skipTemplates", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("jobs", TableInfo.Column("jobs", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("config", TableInfo.Column("config", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("autoCreated", TableInfo.Column("autoCreated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReport: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReport: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReport: TableInfo = TableInfo("report", _columnsReport, _foreignKeysReport, _indicesReport)
        val _existingReport: TableInfo = TableInfo.read(connection, "report")
        if (!_infoReport.equals(_existingReport)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |report(app.zentalin.reports.data.db.ReportTable).
              | Expected:
              |""".trimMargin() + _infoReport + """
              |
              | Found:
              |""".trimMargin() + _existingReport)
        }
        // Twenty-three columns are checked. ownerUserId expects default "NULL", matching the
        // explicit DEFAULT NULL in the DDL; the other nullable columns expect no default.
        val _columnsTemplate: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTemplate.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("templateUuid", TableInfo.Column("templateUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("cloudId", TableInfo.Column("cloudId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("cloudInSync", TableInfo.Column("cloudInSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("localLastModified", TableInfo.Column("localLastModified", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("cloudLastModified", TableInfo.Column("cloudLastModified", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("abbreviation", TableInfo.Column("abbreviation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("color", TableInfo.Column("color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("archived", TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("startTime", TableInfo.Column("startTime", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("endTime", TableInfo.Column("endTime", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("created", TableInfo.Column("created", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("allDay", TableInfo.Column("allDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("ownerUserId", TableInfo.Column("ownerUserId", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("calendarId", TableInfo.Column("calendarId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("location_address1", TableInfo.Column("location_address1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("location_address2", TableInfo.Column("location_address2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("location_longitude", TableInfo.Column("location_longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("location_latitude", TableInfo.Column("location_latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTemplate.put("location_viewport", TableInfo.Column("location_viewport", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTemplate: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTemplate: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTemplate: TableInfo = TableInfo("template", _columnsTemplate, _foreignKeysTemplate, _indicesTemplate)
        val _existingTemplate: TableInfo = TableInfo.read(connection, "template")
        if (!_infoTemplate.equals(_existingTemplate)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |template(app.zentalin.templates.data.db.TemplateTable).
              | Expected:
              |""".trimMargin() + _infoTemplate + """
              |
              | Found:
              |""".trimMargin() + _existingTemplate)
        }
        // event has one foreign key and two indexes; the foreign key must carry "SET NULL", unlike
        // the CASCADE entries of break and notification.
        val _columnsEvent: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEvent.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("eventUuid", TableInfo.Column("eventUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("date", TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("cloudId", TableInfo.Column("cloudId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("cloudInSync", TableInfo.Column("cloudInSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("localLastModified", TableInfo.Column("localLastModified", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("cloudLastModified", TableInfo.Column("cloudLastModified", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("startTime", TableInfo.Column("startTime", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("endTime", TableInfo.Column("endTime", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("endDate", TableInfo.Column("endDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("allDay", TableInfo.Column("allDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("type", TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("recurrenceRule", TableInfo.Column("recurrenceRule", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("templateId", TableInfo.Column("templateId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("calendarId", TableInfo.Column("calendarId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("ownerUserId", TableInfo.Column("ownerUserId", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("location_address1", TableInfo.Column("location_address1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("location_address2", TableInfo.Column("location_address2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("location_longitude", TableInfo.Column("location_longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("location_latitude", TableInfo.Column("location_latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvent.put("location_viewport", TableInfo.Column("location_viewport", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEvent: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // This ON DELETE value must match the DDL's SET NULL; a migration that recreated event
        // with CASCADE would be caught here.
        _foreignKeysEvent.add(TableInfo.ForeignKey("template", "SET NULL", "NO ACTION", listOf("templateId"), listOf("id")))
        val _indicesEvent: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesEvent.add(TableInfo.Index("index_event_templateId", false, listOf("templateId"), listOf("ASC")))
        _indicesEvent.add(TableInfo.Index("index_event_date", false, listOf("date"), listOf("ASC")))
        val _infoEvent: TableInfo = TableInfo("event", _columnsEvent, _foreignKeysEvent, _indicesEvent)
        val _existingEvent: TableInfo = TableInfo.read(connection, "event")
        if (!_infoEvent.equals(_existingEvent)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |event(app.zentalin.event.data.db.EventTable).
              | Expected:
              |""".trimMargin() + _infoEvent + """
              |
              | Found:
              |""".trimMargin() + _existingEvent)
        }
        // rotation has no foreign keys or indexes of its own; its link to rotation_day lives on
        // the child.
        val _columnsRotation: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRotation.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRotation.put("rotationUuid", TableInfo.Column("rotationUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRotation.put("cloudId", TableInfo.Column("cloudId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRotation.put("cloudInSync", TableInfo.Column("cloudInSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRotation.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRotation.put("localLastModified", TableInfo.Column("localLastModified", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRotation.put("cloudLastModified", TableInfo.Column("cloudLastModified", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRotation.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRotation.put("days", TableInfo.Column("days", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRotation.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRotation: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRotation: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRotation: TableInfo = TableInfo("rotation", _columnsRotation, _foreignKeysRotation, _indicesRotation)
        val _existingRotation: TableInfo = TableInfo.read(connection, "rotation")
        if (!_infoRotation.equals(_existingRotation)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |rotation(app.zentalin.rotations.data.db.RotationTable).
              | Expected:
              |""".trimMargin() + _infoRotation + """
              |
              | Found:
              |""".trimMargin() + _existingRotation)
        }
        // rotationId is expected NOT NULL, matching the DDL, so a migration that made it nullable
        // would be rejected here.
        val _columnsRotationDay: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRotationDay.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRotationDay.put("day", TableInfo.Column("day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRotationDay.put("templateIds", TableInfo.Column("templateIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRotationDay.put("rotationId", TableInfo.Column("rotationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRotationDay: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysRotationDay.add(TableInfo.ForeignKey("rotation", "CASCADE", "NO ACTION", listOf("rotationId"), listOf("id")))
        val _indicesRotationDay: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesRotationDay.add(TableInfo.Index("index_rotation_day_rotationId", false, listOf("rotationId"), listOf("ASC")))
        val _infoRotationDay: TableInfo = TableInfo("rotation_day", _columnsRotationDay, _foreignKeysRotationDay, _indicesRotationDay)
        val _existingRotationDay: TableInfo = TableInfo.read(connection, "rotation_day")
        if (!_infoRotationDay.equals(_existingRotationDay)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |rotation_day(app.zentalin.rotations.data.db.RotationDayTable).
              | Expected:
              |""".trimMargin() + _infoRotationDay + """
              |
              | Found:
              |""".trimMargin() + _existingRotationDay)
        }
        // All eight invite columns are expected NOT NULL apart from none, so any nullable column
        // added to the file fails equality.
        val _columnsInvite: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsInvite.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvite.put("token", TableInfo.Column("token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvite.put("inviteUrl", TableInfo.Column("inviteUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvite.put("downloadUrl", TableInfo.Column("downloadUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvite.put("tokenExpiresAt", TableInfo.Column("tokenExpiresAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvite.put("accepted", TableInfo.Column("accepted", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvite.put("readPermissions", TableInfo.Column("readPermissions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInvite.put("calendarIds", TableInfo.Column("calendarIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysInvite: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesInvite: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoInvite: TableInfo = TableInfo("invite", _columnsInvite, _foreignKeysInvite, _indicesInvite)
        val _existingInvite: TableInfo = TableInfo.read(connection, "invite")
        if (!_infoInvite.equals(_existingInvite)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |invite(app.zentalin.sharing.data.db.InviteTable).
              | Expected:
              |""".trimMargin() + _infoInvite + """
              |
              | Found:
              |""".trimMargin() + _existingInvite)
        }
        // authorized_user expects firstName and lastName NOT NULL, unlike the nullable name
        // columns of user.
        val _columnsAuthorizedUser: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAuthorizedUser.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuthorizedUser.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuthorizedUser.put("firstName", TableInfo.Column("firstName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuthorizedUser.put("lastName", TableInfo.Column("lastName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuthorizedUser.put("unread", TableInfo.Column("unread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuthorizedUser.put("readPermissions", TableInfo.Column("readPermissions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAuthorizedUser.put("calendarIds", TableInfo.Column("calendarIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAuthorizedUser: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAuthorizedUser: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAuthorizedUser: TableInfo = TableInfo("authorized_user", _columnsAuthorizedUser, _foreignKeysAuthorizedUser, _indicesAuthorizedUser)
        val _existingAuthorizedUser: TableInfo = TableInfo.read(connection, "authorized_user")
        if (!_infoAuthorizedUser.equals(_existingAuthorizedUser)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |authorized_user(app.zentalin.sharing.data.db.AuthorizedUserTable).
              | Expected:
              |""".trimMargin() + _infoAuthorizedUser + """
              |
              | Found:
              |""".trimMargin() + _existingAuthorizedUser)
        }
        // Four of the defaults checked here are quoted or keyword text: "'not_active'", "''",
        // "'bababa'" and "true", plus the number text "0". Each must read exactly as in the
        // calendar DDL.
        val _columnsCalendar: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCalendar.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, "'not_active'", TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("lastSyncDate", TableInfo.Column("lastSyncDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("name", TableInfo.Column("name", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("type", TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("color", TableInfo.Column("color", "TEXT", true, 0, "'bababa'", TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("ownerUserId", TableInfo.Column("ownerUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("selected", TableInfo.Column("selected", "INTEGER", true, 0, "true", TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("reSyncDate", TableInfo.Column("reSyncDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("lastSyncSchemaVersion", TableInfo.Column("lastSyncSchemaVersion", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("calendarId", TableInfo.Column("calendarId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("cloudId", TableInfo.Column("cloudId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("cloudInSync", TableInfo.Column("cloudInSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("localLastModified", TableInfo.Column("localLastModified", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("cloudLastModified", TableInfo.Column("cloudLastModified", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendar.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCalendar: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCalendar: MutableSet<TableInfo.Index> = mutableSetOf()
        // The unique flag is true and the column order is calendarId then ownerUserId. Swapping
        // the order or dropping uniqueness counts as a mismatch even with the same name.
        _indicesCalendar.add(TableInfo.Index("index_calendar_calendarId_ownerUserId", true, listOf("calendarId", "ownerUserId"), listOf("ASC", "ASC")))
        _indicesCalendar.add(TableInfo.Index("index_calendar_selected", false, listOf("selected"), listOf("ASC")))
        val _infoCalendar: TableInfo = TableInfo("calendar", _columnsCalendar, _foreignKeysCalendar, _indicesCalendar)
        val _existingCalendar: TableInfo = TableInfo.read(connection, "calendar")
        if (!_infoCalendar.equals(_existingCalendar)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |calendar(app.zentalin.calendar.data.db.CalendarTable).
              | Expected:
              |""".trimMargin() + _infoCalendar + """
              |
              | Found:
              |""".trimMargin() + _existingCalendar)
        }
        // notification expects two cascading foreign keys and one index for each child column.
        val _columnsNotification: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotification.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotification.put("notificationUuid", TableInfo.Column("notificationUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotification.put("direction", TableInfo.Column("direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotification.put("origin", TableInfo.Column("origin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotification.put("offset", TableInfo.Column("offset", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotification.put("date", TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotification.put("eventId", TableInfo.Column("eventId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotification.put("templateId", TableInfo.Column("templateId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotification: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysNotification.add(TableInfo.ForeignKey("event", "CASCADE", "NO ACTION", listOf("eventId"), listOf("id")))
        _foreignKeysNotification.add(TableInfo.ForeignKey("template", "CASCADE", "NO ACTION", listOf("templateId"), listOf("id")))
        val _indicesNotification: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesNotification.add(TableInfo.Index("index_notification_eventId", false, listOf("eventId"), listOf("ASC")))
        _indicesNotification.add(TableInfo.Index("index_notification_templateId", false, listOf("templateId"), listOf("ASC")))
        val _infoNotification: TableInfo = TableInfo("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification)
        val _existingNotification: TableInfo = TableInfo.read(connection, "notification")
        if (!_infoNotification.equals(_existingNotification)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |notification(app.zentalin.shared.data.db.NotificationTable).
              | Expected:
              |""".trimMargin() + _infoNotification + """
              |
              | Found:
              |""".trimMargin() + _existingNotification)
        }
        // alarm_request is checked with id as TEXT at primary-key position 1, and with no foreign
        // keys or indexes.
        val _columnsAlarmRequest: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAlarmRequest.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlarmRequest.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlarmRequest.put("triggerTime", TableInfo.Column("triggerTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlarmRequest.put("notificationUuid", TableInfo.Column("notificationUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlarmRequest.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlarmRequest.put("body", TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlarmRequest.put("eventUuid", TableInfo.Column("eventUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlarmRequest.put("recurrenceInstanceDateInt", TableInfo.Column("recurrenceInstanceDateInt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAlarmRequest: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAlarmRequest: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAlarmRequest: TableInfo = TableInfo("alarm_request", _columnsAlarmRequest, _foreignKeysAlarmRequest, _indicesAlarmRequest)
        val _existingAlarmRequest: TableInfo = TableInfo.read(connection, "alarm_request")
        if (!_infoAlarmRequest.equals(_existingAlarmRequest)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |alarm_request(app.zentalin.notification.data.db.AlarmRequestTable).
              | Expected:
              |""".trimMargin() + _infoAlarmRequest + """
              |
              | Found:
              |""".trimMargin() + _existingAlarmRequest)
        }
        // owner_user is the last table checked; its only index must be unique on userId.
        val _columnsOwnerUser: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOwnerUser.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerUser.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerUser.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOwnerUser.put("color", TableInfo.Column("color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOwnerUser: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOwnerUser: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesOwnerUser.add(TableInfo.Index("index_owner_user_userId", true, listOf("userId"), listOf("ASC")))
        val _infoOwnerUser: TableInfo = TableInfo("owner_user", _columnsOwnerUser, _foreignKeysOwnerUser, _indicesOwnerUser)
        val _existingOwnerUser: TableInfo = TableInfo.read(connection, "owner_user")
        if (!_infoOwnerUser.equals(_existingOwnerUser)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |owner_user(app.zentalin.sharing.data.db.OwnerUserTable).
              | Expected:
              |""".trimMargin() + _infoOwnerUser + """
              |
              | Found:
              |""".trimMargin() + _existingOwnerUser)
        }
        // Reached only when all sixteen tables matched their expected shapes.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Builds the tracker that maps writes to observers. Both maps are empty, meaning no full-text
   * shadow tables and no views to resolve. The name list must match the tables created above,
   * since only listed tables can be observed.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "user", "device", "break", "calendar_sync_mapping", "calendar_sync_task", "report", "template", "event", "rotation", "rotation_day", "invite", "authorized_user", "calendar", "notification", "alarm_request", "owner_user")
  }

  /**
   * performClear deletes every row from the listed tables. true tells Room the schema has foreign
   * keys, and Room uses that to defer constraint checks so the delete order of the list does not
   * matter. The table structures and room_master_table stay in place.
   */
  public override fun clearAllTables() {
    super.performClear(true, "user", "device", "break", "calendar_sync_mapping", "calendar_sync_task", "report", "template", "event", "rotation", "rotation_day", "invite", "authorized_user", "calendar", "notification", "alarm_request", "owner_user")
  }

  /**
   * Room checks this map against the converter instances given to its builder, so every converter
   * class a DAO needs must be available when the database is built. Each entry is keyed by the DAO
   * interface, not its implementation.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The required list comes from each implementation's static getRequiredConverters, so changing
    // a DAO's converters updates this map without edits here.
    _typeConvertersMap.put(GeneralDao::class, GeneralDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CloudSyncDao::class, CloudSyncDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DeviceDao::class, DeviceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EventDao::class, EventDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReportDao::class, ReportDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TemplateDao::class, TemplateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RotationDao::class, RotationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CalendarExportDao::class, CalendarExportDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MigrationDao::class, MigrationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(InvitesDao::class, InvitesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AuthorizedUsersDao::class, AuthorizedUsersDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OwnCalendarDao::class, OwnCalendarDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SharedCalendarDao::class, SharedCalendarDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OwnerUserDao::class, OwnerUserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AlarmRequestDao::class, AlarmRequestDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * An empty set means none of the auto-migrations below need an AutoMigrationSpec, so Room
   * requires no spec instances from the builder.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * autoMigrationSpecs goes unused because no spec is required. The list covers steps 1→2, 3→4,
   * 4→5 and 6→7 only. Room chains these with any migrations added on the builder to reach version
   * 7, so a file at version 2 or 5 also needs its 2→3 or 5→6 step from there.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    // Each entry is one Migration from its start version to its end version; their order in this
    // list does not set the order in which Room applies them.
    _autoMigrations.add(ZentalinDatabase_AutoMigration_1_2_Impl())
    _autoMigrations.add(ZentalinDatabase_AutoMigration_3_4_Impl())
    _autoMigrations.add(ZentalinDatabase_AutoMigration_4_5_Impl())
    _autoMigrations.add(ZentalinDatabase_AutoMigration_6_7_Impl())
    return _autoMigrations
  }

  /**
   * Every accessor returns its lazy field's value, so repeated calls return the same instance, and
   * the first call pays the construction cost.
   */
  public override fun generalDao(): GeneralDao = _generalDao.value

  /**
   * The accessor name and the DAO type differ here; callers that want CloudSyncDao must use
   * syncDao().
   */
  public override fun syncDao(): CloudSyncDao = _cloudSyncDao.value

  public override fun userDao(): UserDao = _userDao.value

  public override fun deviceDao(): DeviceDao = _deviceDao.value

  public override fun eventDao(): EventDao = _eventDao.value

  public override fun reportDao(): ReportDao = _reportDao.value

  public override fun templateDao(): TemplateDao = _templateDao.value

  public override fun rotationDao(): RotationDao = _rotationDao.value

  public override fun calendarExportDao(): CalendarExportDao = _calendarExportDao.value

  /**
   * Returns the MigrationDao implementation from this package.
   */
  public override fun migrationDao(): MigrationDao = _migrationDao.value

  public override fun invitesDao(): InvitesDao = _invitesDao.value

  public override fun authorizedUsersDao(): AuthorizedUsersDao = _authorizedUsersDao.value

  /**
   * calendarDao() hands out the OwnCalendarDao; the shared-calendar DAO comes from
   * sharedCalendarDao() instead.
   */
  public override fun calendarDao(): OwnCalendarDao = _ownCalendarDao.value

  public override fun sharedCalendarDao(): SharedCalendarDao = _sharedCalendarDao.value

  public override fun ownerUserDao(): OwnerUserDao = _ownerUserDao.value

  public override fun alarmRequestDao(): AlarmRequestDao = _alarmRequestDao.value
}
