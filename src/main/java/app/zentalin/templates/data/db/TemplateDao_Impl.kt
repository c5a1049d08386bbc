/*
 * Implements TemplateDao over Room's connection API, turning template, break, notification and
 * calendar rows into entities and back. Writes go through adapters built once in init, each
 * pairing one SQL string with a bind function that fills its markers field by field; reads prepare
 * their SQL per call, bind arguments, and map columns to TemplateTable by name. Reads that return
 * TemplateWithRelations scan the template rows twice: a first pass gathers ids into
 * LongSparseArrays, three batch queries fill those maps with breaks, notifications and calendars,
 * then the statement is reset and a second pass assembles the results. Relation reads, the Flow
 * readers and the insert, update and delete methods run inside a transaction, so the passes and
 * batch queries see one state, and the Flow readers re-run whenever a table they watch changes.
 * Methods that pass through to the TemplateDao superclass body only add a transaction around it.
 */
package app.zentalin.templates.data.db

import androidx.collection.LongSparseArray
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.CalendarType
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.LocationTable
import app.zentalin.shared.data.db.NotificationTable

import java.util.Date

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Keeps no mutable state of its own: its fields are the database and seven adapters fixed in init,
 * and each method obtains a connection through Room's helpers for the length of one call.
 */
@Suppress("ktlint")
internal class TemplateDao_Impl(
  private val __db: RoomDatabase,
) : TemplateDao() {
  /**
   * INSERT OR IGNORE adapter for templates, used by insertOrIgnore: if the new row breaks a
   * uniqueness or key constraint it is silently dropped and the stored row stays as it was.
   */
  private val __insertAdapterOfTemplateTable: EntityInsertAdapter<TemplateTable>

  /**
   * Binds the same 23 template columns in the same order as the adapter above, but with OR ABORT,
   * so a constraint conflict raises an exception and the failing statement is undone instead of
   * being skipped.
   */
  private val __insertAdapterOfTemplateTable_1: EntityInsertAdapter<TemplateTable>

  /**
   * Break writer with INSERT OR REPLACE: when a new break collides on a key or unique column,
   * SQLite deletes the old row and stores the new one, so writing the same break twice leaves one
   * row.
   */
  private val __insertAdapterOfBreakTable: EntityInsertAdapter<BreakTable>

  /**
   * Notification writer, also INSERT OR REPLACE, so re-inserting a notification with an existing
   * key replaces the stored row instead of failing or being skipped.
   */
  private val __insertAdapterOfNotificationTable: EntityInsertAdapter<NotificationTable>

  /**
   * Deletes a template by id alone; the other fields of the entity passed in play no part in which
   * row goes.
   */
  private val __deleteAdapterOfTemplateTable: EntityDeleteOrUpdateAdapter<TemplateTable>

  /**
   * UPDATE OR IGNORE adapter used by both updateOrIgnore overloads: it overwrites every column of
   * the row with the same id, and a constraint conflict makes SQLite skip that row rather than
   * throw.
   */
  private val __updateAdapterOfTemplateTable: EntityDeleteOrUpdateAdapter<TemplateTable>

  /**
   * Update with OR ABORT: same SET list and WHERE id as the adapter above, but a conflicting
   * update throws and the statement's changes are undone.
   */
  private val __updateAdapterOfTemplateTable_1: EntityDeleteOrUpdateAdapter<TemplateTable>
  /**
   * Builds the seven adapters once per DAO instance. In each one the parameter numbers used in
   * bind must follow the order of the markers in createQuery exactly; shifting a column in one
   * place and not the other can write values into the wrong columns, since SQLite accepts most
   * types in most columns.
   */
  init {
    this.__insertAdapterOfTemplateTable = object : EntityInsertAdapter<TemplateTable>() {
      // nullif(?, 0) turns an id of 0 into NULL, so an entity built with id 0 does not claim key 0
      // and SQLite assigns the key instead; any non-zero id is stored as given. The column list
      // and the 23 markers are in the same order as the bind calls below.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `template` (`id`,`templateUuid`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`abbreviation`,`color`,`archived`,`title`,`startTime`,`endTime`,`sortOrder`,`created`,`allDay`,`ownerUserId`,`calendarId`,`location_address1`,`location_address2`,`location_longitude`,`location_latitude`,`location_viewport`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills markers 1 to 23. Booleans are written as 1 or 0, the nullable fields bind SQL NULL
      // when absent, created passes through DatabaseTypeConverters.dateToTimestamp, and the
      // embedded location takes the last five slots.
      protected override fun bind(statement: SQLiteStatement, entity: TemplateTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.templateUuid)
        if (entity.cloudId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, entity.cloudId!!)
        }
        // Booleans are stored as integers: true becomes 1 and false 0, which the readers turn back
        // with a != 0 test.
        val _tmp: Int = if (entity.cloudInSync) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(5, _tmp_1.toLong())
        // The two modification times are written as doubles, not through a Date converter, so they
        // keep whatever unit and precision the entity holds.
        statement.bindDouble(6, entity.localLastModified)
        statement.bindDouble(7, entity.cloudLastModified)
        statement.bindText(8, entity.abbreviation)
        statement.bindText(9, entity.color)
        val _tmp_2: Int = if (entity.archived) 1 else 0
        statement.bindLong(10, _tmp_2.toLong())
        statement.bindText(11, entity.title)
        statement.bindDouble(12, entity.startTime)
        statement.bindDouble(13, entity.endTime)
        // sortOrder is an Int widened to Long for binding, so no value is lost on the way in.
        statement.bindLong(14, entity.sortOrder.toLong())
        // The converter's result decides the binding: a null timestamp writes NULL to created.
        // Every reader in this DAO rejects such a row with an IllegalStateException, because
        // TemplateTable.created is a non-null Date.
        val _tmp_3: Long? = DatabaseTypeConverters.dateToTimestamp(entity.created)
        if (_tmp_3 == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmp_3)
        }
        val _tmp_4: Int = if (entity.allDay) 1 else 0
        statement.bindLong(16, _tmp_4.toLong())
        // Only the String inside OwnerUserId is stored. A missing owner becomes NULL, which is
        // what the owner filters in the read queries test with ownerUserId IS NULL.
        val _tmp_5: OwnerUserId? = entity.ownerUserId
        val _tmp_6: String? = if (_tmp_5 != null) _tmp_5.value else null
        if (_tmp_6 == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmp_6)
        }
        // calendarId is optional; a NULL here means findTemplatesForCalendar never returns the
        // template and the relation reads give it no calendar slot.
        if (entity.calendarId == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, entity.calendarId)
        }
        // The embedded location occupies markers 19 to 23. A null location writes NULL to all
        // five, exactly the pattern the readers test to rebuild location as null; within a present
        // location only address2 may be NULL.
        val _tmpLocation: LocationTable? = entity.location
        if (_tmpLocation == null) {
          statement.bindNull(19)
          statement.bindNull(20)
          statement.bindNull(21)
          statement.bindNull(22)
          statement.bindNull(23)
        } else {
          statement.bindText(19, _tmpLocation.address1)
          if (_tmpLocation.address2 == null) {
            statement.bindNull(20)
          } else {
            statement.bindText(20, _tmpLocation.address2)
          }
          statement.bindDouble(21, _tmpLocation.longitude)
          statement.bindDouble(22, _tmpLocation.latitude)
          statement.bindDouble(23, _tmpLocation.viewport)
        }
      }
    }
    // OR ABORT twin of the first template adapter; its bind body below matches that adapter line
    // for line, so any change to the columns has to be made in both.
    this.__insertAdapterOfTemplateTable_1 = object : EntityInsertAdapter<TemplateTable>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `template` (`id`,`templateUuid`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`abbreviation`,`color`,`archived`,`title`,`startTime`,`endTime`,`sortOrder`,`created`,`allDay`,`ownerUserId`,`calendarId`,`location_address1`,`location_address2`,`location_longitude`,`location_latitude`,`location_viewport`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.templateUuid)
        if (entity.cloudId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, entity.cloudId!!)
        }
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
        val _tmp_3: Long? = DatabaseTypeConverters.dateToTimestamp(entity.created)
        if (_tmp_3 == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmp_3)
        }
        val _tmp_4: Int = if (entity.allDay) 1 else 0
        statement.bindLong(16, _tmp_4.toLong())
        val _tmp_5: OwnerUserId? = entity.ownerUserId
        val _tmp_6: String? = if (_tmp_5 != null) _tmp_5.value else null
        if (_tmp_6 == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmp_6)
        }
        if (entity.calendarId == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, entity.calendarId)
        }
        val _tmpLocation: LocationTable? = entity.location
        if (_tmpLocation == null) {
          statement.bindNull(19)
          statement.bindNull(20)
          statement.bindNull(21)
          statement.bindNull(22)
          statement.bindNull(23)
        } else {
          statement.bindText(19, _tmpLocation.address1)
          if (_tmpLocation.address2 == null) {
            statement.bindNull(20)
          } else {
            statement.bindText(20, _tmpLocation.address2)
          }
          statement.bindDouble(21, _tmpLocation.longitude)
          statement.bindDouble(22, _tmpLocation.latitude)
          statement.bindDouble(23, _tmpLocation.viewport)
        }
      }
    }
    // Seven break columns. As with templates, nullif(?, 0) lets a break with id 0 receive a
    // database-assigned key.
    this.__insertAdapterOfBreakTable = object : EntityInsertAdapter<BreakTable>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `break` (`id`,`breakUuid`,`startTime`,`duration`,`isWorkTime`,`templateId`,`eventId`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      // templateId and eventId are both nullable and bound independently, so a break row can carry
      // a template link, an event link, both, or neither.
      protected override fun bind(statement: SQLiteStatement, entity: BreakTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.breakUuid)
        statement.bindDouble(3, entity.startTime)
        statement.bindDouble(4, entity.duration)
        val _tmp: Int = if (entity.isWorkTime) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        if (entity.templateId == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, entity.templateId)
        }
        if (entity.eventId == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, entity.eventId!!)
        }
      }
    }
    // Eight notification columns, with the same nullif(?, 0) id rule as the other inserts; eventId
    // comes before templateId here, the reverse of the break column order, so the marker numbers
    // differ between the two binders.
    this.__insertAdapterOfNotificationTable = object : EntityInsertAdapter<NotificationTable>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `notification` (`id`,`notificationUuid`,`direction`,`origin`,`offset`,`date`,`eventId`,`templateId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NotificationTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.notificationUuid)
        // direction and origin are plain Ints widened to Long; offset is written as a double.
        statement.bindLong(3, entity.direction.toLong())
        statement.bindLong(4, entity.origin.toLong())
        statement.bindDouble(5, entity.offset)
        // date uses the same timestamp converter as template.created, but a null result is simply
        // stored as NULL, and the notification reader accepts NULL back.
        val _tmp: Long? = DatabaseTypeConverters.dateToTimestamp(entity.date)
        if (_tmp == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmp)
        }
        if (entity.eventId == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, entity.eventId!!)
        }
        if (entity.templateId == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, entity.templateId)
        }
      }
    }
    // Only the id marker is bound. handle returns the number of rows it removed, which the delete
    // methods of this DAO discard.
    this.__deleteAdapterOfTemplateTable = object : EntityDeleteOrUpdateAdapter<TemplateTable>() {
      protected override fun createQuery(): String = "DELETE FROM `template` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateTable) {
        statement.bindLong(1, entity.id)
      }
    }
    // Sets all 23 columns and then selects the row by id through a 24th marker. id is among the
    // SET targets too, but it is bound to the same value as the WHERE, so the key itself does not
    // change through this adapter.
    this.__updateAdapterOfTemplateTable = object : EntityDeleteOrUpdateAdapter<TemplateTable>() {
      protected override fun createQuery(): String = "UPDATE OR IGNORE `template` SET `id` = ?,`templateUuid` = ?,`cloudId` = ?,`cloudInSync` = ?,`deleted` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`abbreviation` = ?,`color` = ?,`archived` = ?,`title` = ?,`startTime` = ?,`endTime` = ?,`sortOrder` = ?,`created` = ?,`allDay` = ?,`ownerUserId` = ?,`calendarId` = ?,`location_address1` = ?,`location_address2` = ?,`location_longitude` = ?,`location_latitude` = ?,`location_viewport` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.templateUuid)
        if (entity.cloudId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, entity.cloudId!!)
        }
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
        val _tmp_3: Long? = DatabaseTypeConverters.dateToTimestamp(entity.created)
        if (_tmp_3 == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmp_3)
        }
        val _tmp_4: Int = if (entity.allDay) 1 else 0
        statement.bindLong(16, _tmp_4.toLong())
        val _tmp_5: OwnerUserId? = entity.ownerUserId
        val _tmp_6: String? = if (_tmp_5 != null) _tmp_5.value else null
        if (_tmp_6 == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmp_6)
        }
        if (entity.calendarId == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, entity.calendarId)
        }
        val _tmpLocation: LocationTable? = entity.location
        if (_tmpLocation == null) {
          statement.bindNull(19)
          statement.bindNull(20)
          statement.bindNull(21)
          statement.bindNull(22)
          statement.bindNull(23)
        } else {
          statement.bindText(19, _tmpLocation.address1)
          if (_tmpLocation.address2 == null) {
            statement.bindNull(20)
          } else {
            statement.bindText(20, _tmpLocation.address2)
          }
          statement.bindDouble(21, _tmpLocation.longitude)
          statement.bindDouble(22, _tmpLocation.latitude)
          statement.bindDouble(23, _tmpLocation.viewport)
        }
        // Marker 24 is the WHERE id. An entity whose id has no row makes the UPDATE change
        // nothing, and no error is raised.
        statement.bindLong(24, entity.id)
      }
    }
    // Same SET and WHERE as the OR IGNORE update above; with OR ABORT a unique-constraint clash
    // throws instead of leaving the row unchanged.
    this.__updateAdapterOfTemplateTable_1 = object : EntityDeleteOrUpdateAdapter<TemplateTable>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `template` SET `id` = ?,`templateUuid` = ?,`cloudId` = ?,`cloudInSync` = ?,`deleted` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`abbreviation` = ?,`color` = ?,`archived` = ?,`title` = ?,`startTime` = ?,`endTime` = ?,`sortOrder` = ?,`created` = ?,`allDay` = ?,`ownerUserId` = ?,`calendarId` = ?,`location_address1` = ?,`location_address2` = ?,`location_longitude` = ?,`location_latitude` = ?,`location_viewport` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TemplateTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.templateUuid)
        if (entity.cloudId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, entity.cloudId!!)
        }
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
        val _tmp_3: Long? = DatabaseTypeConverters.dateToTimestamp(entity.created)
        if (_tmp_3 == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmp_3)
        }
        val _tmp_4: Int = if (entity.allDay) 1 else 0
        statement.bindLong(16, _tmp_4.toLong())
        val _tmp_5: OwnerUserId? = entity.ownerUserId
        val _tmp_6: String? = if (_tmp_5 != null) _tmp_5.value else null
        if (_tmp_6 == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmp_6)
        }
        if (entity.calendarId == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, entity.calendarId)
        }
        val _tmpLocation: LocationTable? = entity.location
        if (_tmpLocation == null) {
          statement.bindNull(19)
          statement.bindNull(20)
          statement.bindNull(21)
          statement.bindNull(22)
          statement.bindNull(23)
        } else {
          statement.bindText(19, _tmpLocation.address1)
          if (_tmpLocation.address2 == null) {
            statement.bindNull(20)
          } else {
            statement.bindText(20, _tmpLocation.address2)
          }
          statement.bindDouble(21, _tmpLocation.longitude)
          statement.bindDouble(22, _tmpLocation.latitude)
          statement.bindDouble(23, _tmpLocation.viewport)
        }
        statement.bindLong(24, entity.id)
      }
    }
  }

  /**
   * Runs as a write inside a transaction (read-only false, transaction true). insertAndReturnId
   * reports the new row id; when OR IGNORE drops the row Room reports -1, which is how a caller
   * can tell a skipped insert from a stored one.
   */
  public override suspend fun insertOrIgnore(item: TemplateTable): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTemplateTable.insertAndReturnId(_connection, item)
  }

  /**
   * Inserts the list with the REPLACE adapter, one execution per element, inside a single
   * transaction: if any element fails, none of the list is kept. An empty list does nothing.
   */
  public override suspend fun internalInsertBreaks(breaks: List<BreakTable>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfBreakTable.insert(_connection, breaks)
    }
  }

  /**
   * Notification counterpart of internalInsertBreaks: same transaction and REPLACE rule, so a
   * notification whose key already exists overwrites the old row.
   */
  public override suspend fun internalInsertNotifications(notifications: List<NotificationTable>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfNotificationTable.insert(_connection, notifications)
    }
  }

  /**
   * Deletes one template by id in a transaction. No statement is issued here for breaks or
   * notifications that reference the template.
   */
  public override suspend fun delete(item: TemplateTable): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfTemplateTable.handle(_connection, item)
  }

  /**
   * handleMultiple runs the id delete once per item inside the one transaction, so a failure part
   * way through leaves every item in place; ids with no row are passed over.
   */
  public override suspend fun delete(items: List<TemplateTable>): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfTemplateTable.handleMultiple(_connection, items)
  }

  /**
   * Overwrites the stored row with every field of item. A row that does not exist, or an update
   * that hits a constraint, leaves the table unchanged and returns normally.
   */
  public override suspend fun updateOrIgnore(item: TemplateTable): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfTemplateTable.handle(_connection, item)
  }

  /**
   * Each item is updated in turn within one transaction; an item that is ignored does not stop the
   * later ones.
   */
  public override suspend fun updateOrIgnore(items: List<TemplateTable>): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfTemplateTable.handleMultiple(_connection, items)
  }

  /**
   * Runs the superclass body of insertOrIgnoreLocally inside performInTransactionSuspending, so
   * the statements it issues through this DAO commit together or are rolled back if it throws. The
   * returned Long is whatever that body returns.
   */
  public override suspend fun insertOrIgnoreLocally(item: TemplateTable): Long = performInTransactionSuspending(__db) {
    super@TemplateDao_Impl.insertOrIgnoreLocally(item)
  }

  /**
   * Transaction wrapper for the single-item local update; the work itself is the superclass body.
   */
  public override suspend fun updateOrIgnoreLocally(item: TemplateTable): Unit = performInTransactionSuspending(__db) {
    super@TemplateDao_Impl.updateOrIgnoreLocally(item)
  }

  /**
   * List form of the local update, wrapped the same way: one transaction spans the whole list, not
   * one per item.
   */
  public override suspend fun updateOrIgnoreLocally(items: List<TemplateTable>): Unit = performInTransactionSuspending(__db) {
    super@TemplateDao_Impl.updateOrIgnoreLocally(items)
  }

  /**
   * Adds a transaction around the superclass deleteBreaksForTemplates; calls made from that body
   * run within this transaction rather than committing on their own.
   */
  public override suspend fun deleteBreaksForTemplates(templateIds: List<Long>): Unit = performInTransactionSuspending(__db) {
    super@TemplateDao_Impl.deleteBreaksForTemplates(templateIds)
  }

  /**
   * Notification twin of the previous wrapper: the superclass body runs with an open transaction
   * and is rolled back whole on an exception.
   */
  public override suspend fun deleteNotificationsForTemplates(templateIds: List<Long>): Unit = performInTransactionSuspending(__db) {
    super@TemplateDao_Impl.deleteNotificationsForTemplates(templateIds)
  }

  /**
   * Whatever deletes and inserts the superclass body performs to replace one template's breaks are
   * committed together, so another transaction does not see them half done.
   */
  public override suspend fun replaceBreaksForTemplate(templateId: Long, breaks: List<BreakTable>): Unit = performInTransactionSuspending(__db) {
    super@TemplateDao_Impl.replaceBreaksForTemplate(templateId, breaks)
  }

  /**
   * Notification version of the replace wrapper; the templateId and list are handed through
   * unchanged.
   */
  public override suspend fun replaceNotificationsForTemplate(templateId: Long, notifications: List<NotificationTable>): Unit = performInTransactionSuspending(__db) {
    super@TemplateDao_Impl.replaceNotificationsForTemplate(templateId, notifications)
  }

  /**
   * The internal replace variant is wrapped too, so it stays atomic even when called directly
   * rather than from replaceBreaksForTemplate.
   */
  public override suspend fun internalReplaceBreaksForTemplate(templateId: Long, breaks: List<BreakTable>): Unit = performInTransactionSuspending(__db) {
    super@TemplateDao_Impl.internalReplaceBreaksForTemplate(templateId, breaks)
  }

  /**
   * Last of the pass-through wrappers: the superclass decides the statements, this override only
   * supplies the transaction.
   */
  public override suspend fun internalReplaceNotificationsForTemplate(templateId: Long, notifications: List<NotificationTable>): Unit = performInTransactionSuspending(__db) {
    super@TemplateDao_Impl.internalReplaceNotificationsForTemplate(templateId, notifications)
  }

  /**
   * Emits every template with a NULL owner that passes the optional archived and deleted filters,
   * each with its breaks, notifications and calendar. A null filter switches its test off: with
   * archived = null both markers bind NULL, `archived = NULL` is unknown but `NULL IS NULL` is
   * true, so every row passes; with archived = true only rows storing 1 pass. There is no ORDER
   * BY, so list order is whatever SQLite yields.
   */
  public override fun observeTemplates(archived: Boolean?, deleted: Boolean?): Flow<List<TemplateWithRelations>> {
    // trimMargin strips the leading | markers; the blank lines left around the SQL are only
    // whitespace to SQLite.
    val _sql: String = """
        |
        |         SELECT * FROM template
        |         WHERE (archived = ? OR (? IS NULL))
        |         AND (deleted = ? OR (? IS NULL))
        |         AND ownerUserId IS NULL
        |    
        """.trimMargin()
    // The flow re-runs the whole block when break, notification, calendar or template changes, so
    // editing a single break re-emits the full list. The true flag runs each run in a transaction,
    // keeping the two passes and the three relation queries on one snapshot.
    return createFlow(__db, true, arrayOf("break",
        "notification", "calendar", "template")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally closes the prepared statement on every run of the flow, including when mapping
      // throws.
      try {
        // Each filter appears twice in the SQL, so each Boolean is bound twice: markers 1 and 2
        // carry archived, 3 and 4 carry deleted.
        var _argIndex: Int = 1
        // Three-way mapping: true binds 1, false binds 0, null binds NULL.
        val _tmp: Int? = if (archived == null) null else if (archived) 1 else 0
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp.toLong())
        }
        _argIndex = 2
        val _tmp_1: Int? = if (archived == null) null else if (archived) 1 else 0
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp_1.toLong())
        }
        _argIndex = 3
        val _tmp_2: Int? = if (deleted == null) null else if (deleted) 1 else 0
        if (_tmp_2 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp_2.toLong())
        }
        _argIndex = 4
        val _tmp_3: Int? = if (deleted == null) null else if (deleted) 1 else 0
        if (_tmp_3 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp_3.toLong())
        }
        // Columns are looked up by name, so the physical column order behind SELECT * does not
        // matter; getColumnIndexOrThrow throws if a name is missing from the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateUuid: Int = getColumnIndexOrThrow(_stmt, "templateUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfAbbreviation: Int = getColumnIndexOrThrow(_stmt, "abbreviation")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(_stmt, "allDay")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        // Per-query maps keyed by row id: one empty break list and one empty notification list per
        // template id, and for calendars one slot per referenced calendarId, left null until
        // fetched.
        val _collectionbreaks: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray<ArrayList<BreakTable>>()
        val _collectionnotification: LongSparseArray<ArrayList<NotificationTable>> = LongSparseArray<ArrayList<NotificationTable>>()
        val _collectioncalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
        // First pass: reads only id and calendarId. containsKey keeps the first list for an id,
        // and several templates in the same calendar share one calendar slot.
        while (_stmt.step()) {
          val _tmpKey: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionbreaks.containsKey(_tmpKey)) {
            _collectionbreaks.put(_tmpKey, ArrayList<BreakTable>())
          }
          val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionnotification.containsKey(_tmpKey_1)) {
            _collectionnotification.put(_tmpKey_1, ArrayList<NotificationTable>())
          }
          // calendarId is checked with isNull before getLong, because getLong on a NULL column
          // returns 0 and would create a slot for id 0; a template without a calendar adds no
          // slot.
          val _tmpKey_2: Long? = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
          if (_tmpKey_2 != null) {
            _collectioncalendar.put(_tmpKey_2, null)
          }
        }
        // reset rewinds the statement to before its first row. SQLite keeps bound values across a
        // reset, so the second pass runs with the same filters as the first.
        _stmt.reset()
        // These three batch fetches must come after the first pass, which supplies their keys, and
        // before the second pass, which reads the lists and slots they fill.
        __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _collectionbreaks)
        __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection, _collectionnotification)
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _collectioncalendar)
        val _result: MutableList<TemplateWithRelations> = mutableListOf()
        // Second pass: the same rows again, now turned into TemplateTable values and paired with
        // the related rows gathered for their ids.
        while (_stmt.step()) {
          val _item_1: TemplateWithRelations
          val _item: TemplateTable
          val _tmpId: Long
          // The id read here is also the key used further down to find this row's entries in the
          // three relation maps.
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTemplateUuid: String
          _tmpTemplateUuid = _stmt.getText(_columnIndexOfTemplateUuid)
          // cloudId may be NULL and is kept as null; text columns read without an isNull check
          // belong to non-null fields of TemplateTable.
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp_4: Int
          // Any non-zero integer reads back as true, so a stored 2 also counts as true, while 0 is
          // the only false value.
          _tmp_4 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_4 != 0
          val _tmpDeleted: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_5 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpAbbreviation: String
          _tmpAbbreviation = _stmt.getText(_columnIndexOfAbbreviation)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpArchived: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_6 != 0
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartTime: Double
          _tmpStartTime = _stmt.getDouble(_columnIndexOfStartTime)
          val _tmpEndTime: Double
          _tmpEndTime = _stmt.getDouble(_columnIndexOfEndTime)
          val _tmpSortOrder: Int
          // Read as Long and narrowed; a stored value beyond the Int range keeps only its low 32
          // bits.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreated: Date
          val _tmp_7: Long?
          if (_stmt.isNull(_columnIndexOfCreated)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfCreated)
          }
          // created is required: a NULL column, or a timestamp the converter maps to null, throws
          // IllegalStateException and ends the entire read, not just this row.
          val _tmp_8: Date? = DatabaseTypeConverters.timestampToDate(_tmp_7)
          if (_tmp_8 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpCreated = _tmp_8
          }
          val _tmpAllDay: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfAllDay).toInt()
          _tmpAllDay = _tmp_9 != 0
          val _tmpOwnerUserId: OwnerUserId?
          val _tmp_10: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmp_10 = null
          } else {
            _tmp_10 = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          // A non-NULL owner is wrapped back into OwnerUserId; since this query's SQL demands
          // ownerUserId IS NULL, every row here yields null.
          _tmpOwnerUserId = if (_tmp_10 == null) null else OwnerUserId(_tmp_10)
          val _tmpCalendarId: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarId = null
          } else {
            _tmpCalendarId = _stmt.getLong(_columnIndexOfCalendarId)
          }
          val _tmpLocation: LocationTable?
          val _tmp_11: Boolean
          // The location is null only when all five location columns are NULL; a single non-NULL
          // one makes the reader build a LocationTable from all five.
          _tmp_11 = _stmt.isNull(_columnIndexOfAddress1) &&
              _stmt.isNull(_columnIndexOfAddress2) &&
              _stmt.isNull(_columnIndexOfLongitude) &&
              _stmt.isNull(_columnIndexOfLatitude) &&
              _stmt.isNull(_columnIndexOfViewport)
          if (_tmp_11) {
            _tmpLocation = null
          } else {
            // address1 is read without a NULL check, as it is a non-null field of LocationTable.
            val _tmpAddress1: String
            _tmpAddress1 = _stmt.getText(_columnIndexOfAddress1)
            val _tmpAddress2: String?
            if (_stmt.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = _stmt.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = _stmt.getDouble(_columnIndexOfViewport)
            _tmpLocation = LocationTable(
              address1 = _tmpAddress1,
              address2 = _tmpAddress2,
              longitude = _tmpLongitude,
              latitude = _tmpLatitude,
              viewport = _tmpViewport,
            )
          }
          // Named arguments decouple construction from the column order; location is filled from
          // the embedded columns read above.
          _item = TemplateTable(
            id = _tmpId,
            templateUuid = _tmpTemplateUuid,
            cloudId = _tmpCloudId,
            cloudInSync = _tmpCloudInSync,
            deleted = _tmpDeleted,
            localLastModified = _tmpLocalLastModified,
            cloudLastModified = _tmpCloudLastModified,
            location = _tmpLocation,
            abbreviation = _tmpAbbreviation,
            color = _tmpColor,
            archived = _tmpArchived,
            title = _tmpTitle,
            startTime = _tmpStartTime,
            endTime = _tmpEndTime,
            sortOrder = _tmpSortOrder,
            created = _tmpCreated,
            allDay = _tmpAllDay,
            ownerUserId = _tmpOwnerUserId,
            calendarId = _tmpCalendarId,
          )
          val _tmpBreaksCollection: ArrayList<BreakTable>
          val _tmpKey_3: Long
          _tmpKey_3 = _stmt.getLong(_columnIndexOfId)
          val _tmp_12: ArrayList<BreakTable>?
          _tmp_12 = _collectionbreaks.get(_tmpKey_3)
          // Every id from the first pass received a list, so this check fails only if the second
          // pass meets a row the first did not see; the surrounding transaction keeps both passes
          // on the same data.
          if (_tmp_12 == null) {
            error("Required value was null.")
          } else {
            _tmpBreaksCollection = _tmp_12
          }
          val _tmpNotificationsCollection: ArrayList<NotificationTable>
          val _tmpKey_4: Long
          _tmpKey_4 = _stmt.getLong(_columnIndexOfId)
          val _tmp_13: ArrayList<NotificationTable>?
          _tmp_13 = _collectionnotification.get(_tmpKey_4)
          if (_tmp_13 == null) {
            error("Required value was null.")
          } else {
            _tmpNotificationsCollection = _tmp_13
          }
          // The calendar is null when the template has no calendarId or when the batch fetch found
          // no calendar row with that id.
          val _tmpCalendarCollection: CalendarTable?
          val _tmpKey_5: Long?
          _tmpKey_5 = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
          val _tmp_14: CalendarTable?
          _tmp_14 = if (_tmpKey_5 != null) _collectioncalendar.get(_tmpKey_5) else null
          _tmpCalendarCollection = _tmp_14
          // Breaks and notifications are the lists filled in place by the batch fetches; calendar
          // is the looked-up slot.
          _item_1 = TemplateWithRelations(
            template = _item,
            breaks = _tmpBreaksCollection,
            notifications = _tmpNotificationsCollection,
            calendar = _tmpCalendarCollection,
          )
          _result.add(_item_1)
        }
        // The finished list is the block's value; the finally closes the statement whether mapping
        // succeeded or threw.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeTemplates with the same filters and mapping. It is marked read-only
   * and runs in a transaction, so the three relation queries read the same state as the template
   * scan.
   */
  public override suspend fun findTemplates(archived: Boolean?, deleted: Boolean?): List<TemplateWithRelations> {
    val _sql: String = """
        |
        |        SELECT * FROM template
        |        WHERE (archived = ? OR (? IS NULL))
        |        AND (deleted = ? OR (? IS NULL))
        |        AND ownerUserId IS NULL
        |    
        """.trimMargin()
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Worked case: archived = false, deleted = null binds 0, 0, NULL, NULL, which returns
        // unarchived templates whether or not they are flagged deleted.
        var _argIndex: Int = 1
        val _tmp: Int? = if (archived == null) null else if (archived) 1 else 0
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp.toLong())
        }
        _argIndex = 2
        val _tmp_1: Int? = if (archived == null) null else if (archived) 1 else 0
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp_1.toLong())
        }
        _argIndex = 3
        val _tmp_2: Int? = if (deleted == null) null else if (deleted) 1 else 0
        if (_tmp_2 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp_2.toLong())
        }
        _argIndex = 4
        val _tmp_3: Int? = if (deleted == null) null else if (deleted) 1 else 0
        if (_tmp_3 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp_3.toLong())
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateUuid: Int = getColumnIndexOrThrow(_stmt, "templateUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfAbbreviation: Int = getColumnIndexOrThrow(_stmt, "abbreviation")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(_stmt, "allDay")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        val _collectionbreaks: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray<ArrayList<BreakTable>>()
        val _collectionnotification: LongSparseArray<ArrayList<NotificationTable>> = LongSparseArray<ArrayList<NotificationTable>>()
        val _collectioncalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
        // The id column is read twice per row, once per list map, so both maps end up holding the
        // same set of keys.
        while (_stmt.step()) {
          val _tmpKey: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionbreaks.containsKey(_tmpKey)) {
            _collectionbreaks.put(_tmpKey, ArrayList<BreakTable>())
          }
          val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionnotification.containsKey(_tmpKey_1)) {
            _collectionnotification.put(_tmpKey_1, ArrayList<NotificationTable>())
          }
          val _tmpKey_2: Long? = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
          if (_tmpKey_2 != null) {
            _collectioncalendar.put(_tmpKey_2, null)
          }
        }
        _stmt.reset()
        // Breaks, notifications and calendars are each loaded with one IN query per batch of keys
        // rather than one query per template.
        __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _collectionbreaks)
        __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection, _collectionnotification)
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _collectioncalendar)
        // The result has one entry per matching template row; when nothing matches, the maps stay
        // empty, the batch fetches return at once, and an empty list comes back.
        val _result: MutableList<TemplateWithRelations> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: TemplateWithRelations
          val _item: TemplateTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTemplateUuid: String
          _tmpTemplateUuid = _stmt.getText(_columnIndexOfTemplateUuid)
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_4 != 0
          val _tmpDeleted: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_5 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpAbbreviation: String
          _tmpAbbreviation = _stmt.getText(_columnIndexOfAbbreviation)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpArchived: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_6 != 0
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartTime: Double
          _tmpStartTime = _stmt.getDouble(_columnIndexOfStartTime)
          val _tmpEndTime: Double
          _tmpEndTime = _stmt.getDouble(_columnIndexOfEndTime)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreated: Date
          val _tmp_7: Long?
          if (_stmt.isNull(_columnIndexOfCreated)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfCreated)
          }
          // The same created rule applies as in observeTemplates: a row without a usable timestamp
          // aborts the call with an exception.
          val _tmp_8: Date? = DatabaseTypeConverters.timestampToDate(_tmp_7)
          if (_tmp_8 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpCreated = _tmp_8
          }
          val _tmpAllDay: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfAllDay).toInt()
          _tmpAllDay = _tmp_9 != 0
          val _tmpOwnerUserId: OwnerUserId?
          val _tmp_10: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmp_10 = null
          } else {
            _tmp_10 = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          _tmpOwnerUserId = if (_tmp_10 == null) null else OwnerUserId(_tmp_10)
          val _tmpCalendarId: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarId = null
          } else {
            _tmpCalendarId = _stmt.getLong(_columnIndexOfCalendarId)
          }
          val _tmpLocation: LocationTable?
          val _tmp_11: Boolean
          // Location is null only when all five columns are NULL; partial data still produces a
          // LocationTable.
          _tmp_11 = _stmt.isNull(_columnIndexOfAddress1) &&
              _stmt.isNull(_columnIndexOfAddress2) &&
              _stmt.isNull(_columnIndexOfLongitude) &&
              _stmt.isNull(_columnIndexOfLatitude) &&
              _stmt.isNull(_columnIndexOfViewport)
          if (_tmp_11) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = _stmt.getText(_columnIndexOfAddress1)
            val _tmpAddress2: String?
            if (_stmt.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = _stmt.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = _stmt.getDouble(_columnIndexOfViewport)
            _tmpLocation = LocationTable(
              address1 = _tmpAddress1,
              address2 = _tmpAddress2,
              longitude = _tmpLongitude,
              latitude = _tmpLatitude,
              viewport = _tmpViewport,
            )
          }
          _item = TemplateTable(
            id = _tmpId,
            templateUuid = _tmpTemplateUuid,
            cloudId = _tmpCloudId,
            cloudInSync = _tmpCloudInSync,
            deleted = _tmpDeleted,
            localLastModified = _tmpLocalLastModified,
            cloudLastModified = _tmpCloudLastModified,
            location = _tmpLocation,
            abbreviation = _tmpAbbreviation,
            color = _tmpColor,
            archived = _tmpArchived,
            title = _tmpTitle,
            startTime = _tmpStartTime,
            endTime = _tmpEndTime,
            sortOrder = _tmpSortOrder,
            created = _tmpCreated,
            allDay = _tmpAllDay,
            ownerUserId = _tmpOwnerUserId,
            calendarId = _tmpCalendarId,
          )
          // The list attached here is the same object the break fetch filled for this id, not a
          // copy.
          val _tmpBreaksCollection: ArrayList<BreakTable>
          val _tmpKey_3: Long
          _tmpKey_3 = _stmt.getLong(_columnIndexOfId)
          val _tmp_12: ArrayList<BreakTable>?
          _tmp_12 = _collectionbreaks.get(_tmpKey_3)
          if (_tmp_12 == null) {
            error("Required value was null.")
          } else {
            _tmpBreaksCollection = _tmp_12
          }
          val _tmpNotificationsCollection: ArrayList<NotificationTable>
          val _tmpKey_4: Long
          _tmpKey_4 = _stmt.getLong(_columnIndexOfId)
          val _tmp_13: ArrayList<NotificationTable>?
          _tmp_13 = _collectionnotification.get(_tmpKey_4)
          if (_tmp_13 == null) {
            error("Required value was null.")
          } else {
            _tmpNotificationsCollection = _tmp_13
          }
          val _tmpCalendarCollection: CalendarTable?
          val _tmpKey_5: Long?
          _tmpKey_5 = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
          val _tmp_14: CalendarTable?
          _tmp_14 = if (_tmpKey_5 != null) _collectioncalendar.get(_tmpKey_5) else null
          _tmpCalendarCollection = _tmp_14
          // The calendar may be null even though _tmpCalendarId is set, when the referenced
          // calendar row does not exist.
          _item_1 = TemplateWithRelations(
            template = _item,
            breaks = _tmpBreaksCollection,
            notifications = _tmpNotificationsCollection,
            calendar = _tmpCalendarCollection,
          )
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns plain TemplateTable rows, without relations, for the given uuids under one owner. The
   * IN list is built per call because its size follows uuids: with three uuids the SQL holds IN
   * (?,?,?) and the owner markers are 4 and 5. The list is not split, so its size plus two must
   * fit the host-parameter limit of the SQLite build in use.
   */
  public override suspend fun findTemplatesByUuid(uuids: List<String>, ownerUserId: OwnerUserId?): List<TemplateTable> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        SELECT * FROM template ")
    _stringBuilder.append("\n")
    _stringBuilder.append("        WHERE templateUuid IN (")
    val _inputSize: Int = uuids.size
    // appendPlaceholders writes n comma-separated markers. An empty uuids list yields IN (), which
    // SQLite accepts and which matches no row, so the result is empty.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ")
    _stringBuilder.append("\n")
    // AND binds tighter than OR, so the clause reads ownerUserId = ? OR (ownerUserId IS NULL AND ?
    // IS NULL). A null argument matches only rows with a NULL owner, because `= NULL` is never
    // true; a non-null argument matches that exact owner and never unowned rows.
    _stringBuilder.append("        AND (ownerUserId = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" OR ownerUserId IS NULL AND ")
    _stringBuilder.append("?")
    _stringBuilder.append(" IS NULL)")
    _stringBuilder.append("\n")
    _stringBuilder.append("    ")
    val _sql: String = _stringBuilder.toString()
    // A single read-only statement, run without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // uuids fill markers 1 to n in list order; a repeated uuid only repeats a value inside IN
        // and does not repeat result rows.
        for (_item: String in uuids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // The owner value goes into both owner markers, n+1 and n+2, because the clause names it
        // twice.
        _argIndex = 1 + _inputSize
        val _tmpOwnerUserIdArg: String? = if (ownerUserId == null) null else ownerUserId.value
        if (_tmpOwnerUserIdArg == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpOwnerUserIdArg)
        }
        _argIndex = 2 + _inputSize
        val _tmpOwnerUserIdArg_1: String? = if (ownerUserId == null) null else ownerUserId.value
        if (_tmpOwnerUserIdArg_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpOwnerUserIdArg_1)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateUuid: Int = getColumnIndexOrThrow(_stmt, "templateUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfAbbreviation: Int = getColumnIndexOrThrow(_stmt, "abbreviation")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(_stmt, "allDay")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        // No ORDER BY is given, so the rows come back in the order SQLite produces them, not the
        // order of uuids.
        val _result: MutableList<TemplateTable> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: TemplateTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTemplateUuid: String
          _tmpTemplateUuid = _stmt.getText(_columnIndexOfTemplateUuid)
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpAbbreviation: String
          _tmpAbbreviation = _stmt.getText(_columnIndexOfAbbreviation)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartTime: Double
          _tmpStartTime = _stmt.getDouble(_columnIndexOfStartTime)
          val _tmpEndTime: Double
          _tmpEndTime = _stmt.getDouble(_columnIndexOfEndTime)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreated: Date
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfCreated)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfCreated)
          }
          val _tmp_4: Date? = DatabaseTypeConverters.timestampToDate(_tmp_3)
          if (_tmp_4 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpCreated = _tmp_4
          }
          val _tmpAllDay: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfAllDay).toInt()
          _tmpAllDay = _tmp_5 != 0
          val _tmpOwnerUserId: OwnerUserId?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          _tmpOwnerUserId = if (_tmp_6 == null) null else OwnerUserId(_tmp_6)
          val _tmpCalendarId: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarId = null
          } else {
            _tmpCalendarId = _stmt.getLong(_columnIndexOfCalendarId)
          }
          val _tmpLocation: LocationTable?
          val _tmp_7: Boolean
          _tmp_7 = _stmt.isNull(_columnIndexOfAddress1) &&
              _stmt.isNull(_columnIndexOfAddress2) &&
              _stmt.isNull(_columnIndexOfLongitude) &&
              _stmt.isNull(_columnIndexOfLatitude) &&
              _stmt.isNull(_columnIndexOfViewport)
          if (_tmp_7) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = _stmt.getText(_columnIndexOfAddress1)
            val _tmpAddress2: String?
            if (_stmt.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = _stmt.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = _stmt.getDouble(_columnIndexOfViewport)
            _tmpLocation = LocationTable(
              address1 = _tmpAddress1,
              address2 = _tmpAddress2,
              longitude = _tmpLongitude,
              latitude = _tmpLatitude,
              viewport = _tmpViewport,
            )
          }
          _item_1 = TemplateTable(
            id = _tmpId,
            templateUuid = _tmpTemplateUuid,
            cloudId = _tmpCloudId,
            cloudInSync = _tmpCloudInSync,
            deleted = _tmpDeleted,
            localLastModified = _tmpLocalLastModified,
            cloudLastModified = _tmpCloudLastModified,
            location = _tmpLocation,
            abbreviation = _tmpAbbreviation,
            color = _tmpColor,
            archived = _tmpArchived,
            title = _tmpTitle,
            startTime = _tmpStartTime,
            endTime = _tmpEndTime,
            sortOrder = _tmpSortOrder,
            created = _tmpCreated,
            allDay = _tmpAllDay,
            ownerUserId = _tmpOwnerUserId,
            calendarId = _tmpCalendarId,
          )
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the id of the first row matching uuid and owner, or null when nothing matches. Markers
   * are 1 for uuid and 2 and 3 for the owner. If several rows share the uuid under one owner,
   * which id comes first is up to SQLite.
   */
  public override suspend fun findIdByUuid(uuid: String, ownerUserId: OwnerUserId?): Long? {
    // The owner rule is written inline here; e.g. owner null and uuid u matches only the row with
    // uuid u and a NULL owner, while owner X matches only the row with uuid u owned by X.
    val _sql: String = "SELECT id FROM template WHERE templateUuid = ? AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        _argIndex = 2
        val _tmpOwnerUserIdArg: String? = if (ownerUserId == null) null else ownerUserId.value
        if (_tmpOwnerUserIdArg == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpOwnerUserIdArg)
        }
        _argIndex = 3
        val _tmpOwnerUserIdArg_1: String? = if (ownerUserId == null) null else ownerUserId.value
        if (_tmpOwnerUserIdArg_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpOwnerUserIdArg_1)
        }
        // Only one step is taken; column 0 is the sole selected column, id.
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same match rule as findIdByUuid but returns the whole row as a TemplateTable; breaks,
   * notifications and calendar are not loaded.
   */
  public override suspend fun findTemplateByUuid(uuid: String, ownerUserId: OwnerUserId?): TemplateTable? {
    val _sql: String = "SELECT * FROM template WHERE templateUuid = ? AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        _argIndex = 2
        val _tmpOwnerUserIdArg: String? = if (ownerUserId == null) null else ownerUserId.value
        if (_tmpOwnerUserIdArg == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpOwnerUserIdArg)
        }
        _argIndex = 3
        val _tmpOwnerUserIdArg_1: String? = if (ownerUserId == null) null else ownerUserId.value
        if (_tmpOwnerUserIdArg_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpOwnerUserIdArg_1)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateUuid: Int = getColumnIndexOrThrow(_stmt, "templateUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfAbbreviation: Int = getColumnIndexOrThrow(_stmt, "abbreviation")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(_stmt, "allDay")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        // A single step: at most one template comes back, and null means no row matched.
        val _result: TemplateTable?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTemplateUuid: String
          _tmpTemplateUuid = _stmt.getText(_columnIndexOfTemplateUuid)
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpAbbreviation: String
          _tmpAbbreviation = _stmt.getText(_columnIndexOfAbbreviation)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartTime: Double
          _tmpStartTime = _stmt.getDouble(_columnIndexOfStartTime)
          val _tmpEndTime: Double
          _tmpEndTime = _stmt.getDouble(_columnIndexOfEndTime)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreated: Date
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfCreated)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfCreated)
          }
          // A NULL created makes this lookup throw instead of returning null, so a null result
          // means only that no row matched.
          val _tmp_4: Date? = DatabaseTypeConverters.timestampToDate(_tmp_3)
          if (_tmp_4 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpCreated = _tmp_4
          }
          val _tmpAllDay: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfAllDay).toInt()
          _tmpAllDay = _tmp_5 != 0
          val _tmpOwnerUserId: OwnerUserId?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          _tmpOwnerUserId = if (_tmp_6 == null) null else OwnerUserId(_tmp_6)
          val _tmpCalendarId: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarId = null
          } else {
            _tmpCalendarId = _stmt.getLong(_columnIndexOfCalendarId)
          }
          val _tmpLocation: LocationTable?
          val _tmp_7: Boolean
          _tmp_7 = _stmt.isNull(_columnIndexOfAddress1) &&
              _stmt.isNull(_columnIndexOfAddress2) &&
              _stmt.isNull(_columnIndexOfLongitude) &&
              _stmt.isNull(_columnIndexOfLatitude) &&
              _stmt.isNull(_columnIndexOfViewport)
          if (_tmp_7) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = _stmt.getText(_columnIndexOfAddress1)
            val _tmpAddress2: String?
            if (_stmt.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = _stmt.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = _stmt.getDouble(_columnIndexOfViewport)
            _tmpLocation = LocationTable(
              address1 = _tmpAddress1,
              address2 = _tmpAddress2,
              longitude = _tmpLongitude,
              latitude = _tmpLatitude,
              viewport = _tmpViewport,
            )
          }
          _result = TemplateTable(
            id = _tmpId,
            templateUuid = _tmpTemplateUuid,
            cloudId = _tmpCloudId,
            cloudInSync = _tmpCloudInSync,
            deleted = _tmpDeleted,
            localLastModified = _tmpLocalLastModified,
            cloudLastModified = _tmpCloudLastModified,
            location = _tmpLocation,
            abbreviation = _tmpAbbreviation,
            color = _tmpColor,
            archived = _tmpArchived,
            title = _tmpTitle,
            startTime = _tmpStartTime,
            endTime = _tmpEndTime,
            sortOrder = _tmpSortOrder,
            created = _tmpCreated,
            allDay = _tmpAllDay,
            ownerUserId = _tmpOwnerUserId,
            calendarId = _tmpCalendarId,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Single-template form of the relation read, using the uuid and owner rule of
   * findTemplateByUuid. Read-only in a transaction, so the template and its related rows come from
   * one state.
   */
  public override suspend fun findFullTemplateByUuid(uuid: String, ownerUserId: OwnerUserId?): TemplateWithRelations? {
    val _sql: String = "SELECT * FROM template WHERE templateUuid = ? AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        _argIndex = 2
        val _tmpOwnerUserIdArg: String? = if (ownerUserId == null) null else ownerUserId.value
        if (_tmpOwnerUserIdArg == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpOwnerUserIdArg)
        }
        _argIndex = 3
        val _tmpOwnerUserIdArg_1: String? = if (ownerUserId == null) null else ownerUserId.value
        if (_tmpOwnerUserIdArg_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpOwnerUserIdArg_1)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateUuid: Int = getColumnIndexOrThrow(_stmt, "templateUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfAbbreviation: Int = getColumnIndexOrThrow(_stmt, "abbreviation")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(_stmt, "allDay")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        val _collectionbreaks: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray<ArrayList<BreakTable>>()
        val _collectionnotification: LongSparseArray<ArrayList<NotificationTable>> = LongSparseArray<ArrayList<NotificationTable>>()
        val _collectioncalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
        // The first pass walks every matching row, so relations are fetched for all of them even
        // though only the first row is built after the reset.
        while (_stmt.step()) {
          val _tmpKey: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionbreaks.containsKey(_tmpKey)) {
            _collectionbreaks.put(_tmpKey, ArrayList<BreakTable>())
          }
          val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionnotification.containsKey(_tmpKey_1)) {
            _collectionnotification.put(_tmpKey_1, ArrayList<NotificationTable>())
          }
          val _tmpKey_2: Long? = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
          if (_tmpKey_2 != null) {
            _collectioncalendar.put(_tmpKey_2, null)
          }
        }
        _stmt.reset()
        __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _collectionbreaks)
        __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection, _collectionnotification)
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _collectioncalendar)
        // A single step after the reset picks the first match; an empty result yields null without
        // touching the filled maps.
        val _result: TemplateWithRelations?
        if (_stmt.step()) {
          val _item: TemplateTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTemplateUuid: String
          _tmpTemplateUuid = _stmt.getText(_columnIndexOfTemplateUuid)
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpAbbreviation: String
          _tmpAbbreviation = _stmt.getText(_columnIndexOfAbbreviation)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartTime: Double
          _tmpStartTime = _stmt.getDouble(_columnIndexOfStartTime)
          val _tmpEndTime: Double
          _tmpEndTime = _stmt.getDouble(_columnIndexOfEndTime)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreated: Date
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfCreated)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfCreated)
          }
          val _tmp_4: Date? = DatabaseTypeConverters.timestampToDate(_tmp_3)
          if (_tmp_4 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpCreated = _tmp_4
          }
          val _tmpAllDay: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfAllDay).toInt()
          _tmpAllDay = _tmp_5 != 0
          val _tmpOwnerUserId: OwnerUserId?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          _tmpOwnerUserId = if (_tmp_6 == null) null else OwnerUserId(_tmp_6)
          val _tmpCalendarId: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarId = null
          } else {
            _tmpCalendarId = _stmt.getLong(_columnIndexOfCalendarId)
          }
          val _tmpLocation: LocationTable?
          val _tmp_7: Boolean
          _tmp_7 = _stmt.isNull(_columnIndexOfAddress1) &&
              _stmt.isNull(_columnIndexOfAddress2) &&
              _stmt.isNull(_columnIndexOfLongitude) &&
              _stmt.isNull(_columnIndexOfLatitude) &&
              _stmt.isNull(_columnIndexOfViewport)
          if (_tmp_7) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = _stmt.getText(_columnIndexOfAddress1)
            val _tmpAddress2: String?
            if (_stmt.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = _stmt.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = _stmt.getDouble(_columnIndexOfViewport)
            _tmpLocation = LocationTable(
              address1 = _tmpAddress1,
              address2 = _tmpAddress2,
              longitude = _tmpLongitude,
              latitude = _tmpLatitude,
              viewport = _tmpViewport,
            )
          }
          _item = TemplateTable(
            id = _tmpId,
            templateUuid = _tmpTemplateUuid,
            cloudId = _tmpCloudId,
            cloudInSync = _tmpCloudInSync,
            deleted = _tmpDeleted,
            localLastModified = _tmpLocalLastModified,
            cloudLastModified = _tmpCloudLastModified,
            location = _tmpLocation,
            abbreviation = _tmpAbbreviation,
            color = _tmpColor,
            archived = _tmpArchived,
            title = _tmpTitle,
            startTime = _tmpStartTime,
            endTime = _tmpEndTime,
            sortOrder = _tmpSortOrder,
            created = _tmpCreated,
            allDay = _tmpAllDay,
            ownerUserId = _tmpOwnerUserId,
            calendarId = _tmpCalendarId,
          )
          // The break list for this id exists from the first pass; an empty list means no break
          // row points at the template.
          val _tmpBreaksCollection: ArrayList<BreakTable>
          val _tmpKey_3: Long
          _tmpKey_3 = _stmt.getLong(_columnIndexOfId)
          val _tmp_8: ArrayList<BreakTable>?
          _tmp_8 = _collectionbreaks.get(_tmpKey_3)
          if (_tmp_8 == null) {
            error("Required value was null.")
          } else {
            _tmpBreaksCollection = _tmp_8
          }
          val _tmpNotificationsCollection: ArrayList<NotificationTable>
          val _tmpKey_4: Long
          _tmpKey_4 = _stmt.getLong(_columnIndexOfId)
          val _tmp_9: ArrayList<NotificationTable>?
          _tmp_9 = _collectionnotification.get(_tmpKey_4)
          if (_tmp_9 == null) {
            error("Required value was null.")
          } else {
            _tmpNotificationsCollection = _tmp_9
          }
          val _tmpCalendarCollection: CalendarTable?
          val _tmpKey_5: Long?
          _tmpKey_5 = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
          val _tmp_10: CalendarTable?
          _tmp_10 = if (_tmpKey_5 != null) _collectioncalendar.get(_tmpKey_5) else null
          _tmpCalendarCollection = _tmp_10
          _result = TemplateWithRelations(
            template = _item,
            breaks = _tmpBreaksCollection,
            notifications = _tmpNotificationsCollection,
            calendar = _tmpCalendarCollection,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every template whose calendarId equals the argument, including deleted, archived and owned
   * ones, since the SQL tests nothing else. Relations are not loaded.
   */
  public override suspend fun findTemplatesForCalendar(calendarId: Long): List<TemplateTable> {
    val _sql: String = "SELECT * FROM template WHERE calendarId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A NULL calendarId column never equals the bound value, so templates without a calendar
        // are not returned.
        _stmt.bindLong(_argIndex, calendarId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateUuid: Int = getColumnIndexOrThrow(_stmt, "templateUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfAbbreviation: Int = getColumnIndexOrThrow(_stmt, "abbreviation")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(_stmt, "allDay")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        val _result: MutableList<TemplateTable> = mutableListOf()
        while (_stmt.step()) {
          val _item: TemplateTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTemplateUuid: String
          _tmpTemplateUuid = _stmt.getText(_columnIndexOfTemplateUuid)
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpAbbreviation: String
          _tmpAbbreviation = _stmt.getText(_columnIndexOfAbbreviation)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartTime: Double
          _tmpStartTime = _stmt.getDouble(_columnIndexOfStartTime)
          val _tmpEndTime: Double
          _tmpEndTime = _stmt.getDouble(_columnIndexOfEndTime)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreated: Date
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfCreated)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfCreated)
          }
          val _tmp_4: Date? = DatabaseTypeConverters.timestampToDate(_tmp_3)
          if (_tmp_4 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpCreated = _tmp_4
          }
          val _tmpAllDay: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfAllDay).toInt()
          _tmpAllDay = _tmp_5 != 0
          val _tmpOwnerUserId: OwnerUserId?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          _tmpOwnerUserId = if (_tmp_6 == null) null else OwnerUserId(_tmp_6)
          val _tmpCalendarId: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarId = null
          } else {
            _tmpCalendarId = _stmt.getLong(_columnIndexOfCalendarId)
          }
          val _tmpLocation: LocationTable?
          val _tmp_7: Boolean
          _tmp_7 = _stmt.isNull(_columnIndexOfAddress1) &&
              _stmt.isNull(_columnIndexOfAddress2) &&
              _stmt.isNull(_columnIndexOfLongitude) &&
              _stmt.isNull(_columnIndexOfLatitude) &&
              _stmt.isNull(_columnIndexOfViewport)
          if (_tmp_7) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = _stmt.getText(_columnIndexOfAddress1)
            val _tmpAddress2: String?
            if (_stmt.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = _stmt.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = _stmt.getDouble(_columnIndexOfViewport)
            _tmpLocation = LocationTable(
              address1 = _tmpAddress1,
              address2 = _tmpAddress2,
              longitude = _tmpLongitude,
              latitude = _tmpLatitude,
              viewport = _tmpViewport,
            )
          }
          _item = TemplateTable(
            id = _tmpId,
            templateUuid = _tmpTemplateUuid,
            cloudId = _tmpCloudId,
            cloudInSync = _tmpCloudInSync,
            deleted = _tmpDeleted,
            localLastModified = _tmpLocalLastModified,
            cloudLastModified = _tmpCloudLastModified,
            location = _tmpLocation,
            abbreviation = _tmpAbbreviation,
            color = _tmpColor,
            archived = _tmpArchived,
            title = _tmpTitle,
            startTime = _tmpStartTime,
            endTime = _tmpEndTime,
            sortOrder = _tmpSortOrder,
            created = _tmpCreated,
            allDay = _tmpAllDay,
            ownerUserId = _tmpOwnerUserId,
            calendarId = _tmpCalendarId,
          )
          // Rows are added in SQLite's output order; the SQL sets no ORDER BY, so sortOrder plays
          // no part in it.
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same SQL and mapping as findFullTemplateByUuid, so notifications and the calendar are
   * filled in as well as breaks.
   */
  public override suspend fun findTemplateWithBreaksByUuid(uuid: String, ownerUserId: OwnerUserId?): TemplateWithRelations? {
    val _sql: String = "SELECT * FROM template WHERE templateUuid = ? AND (ownerUserId = ? OR ownerUserId IS NULL AND ? IS NULL)"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        _argIndex = 2
        val _tmpOwnerUserIdArg: String? = if (ownerUserId == null) null else ownerUserId.value
        if (_tmpOwnerUserIdArg == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpOwnerUserIdArg)
        }
        _argIndex = 3
        val _tmpOwnerUserIdArg_1: String? = if (ownerUserId == null) null else ownerUserId.value
        if (_tmpOwnerUserIdArg_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpOwnerUserIdArg_1)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateUuid: Int = getColumnIndexOrThrow(_stmt, "templateUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfAbbreviation: Int = getColumnIndexOrThrow(_stmt, "abbreviation")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(_stmt, "allDay")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        val _collectionbreaks: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray<ArrayList<BreakTable>>()
        val _collectionnotification: LongSparseArray<ArrayList<NotificationTable>> = LongSparseArray<ArrayList<NotificationTable>>()
        val _collectioncalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
        while (_stmt.step()) {
          val _tmpKey: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionbreaks.containsKey(_tmpKey)) {
            _collectionbreaks.put(_tmpKey, ArrayList<BreakTable>())
          }
          val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionnotification.containsKey(_tmpKey_1)) {
            _collectionnotification.put(_tmpKey_1, ArrayList<NotificationTable>())
          }
          val _tmpKey_2: Long? = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
          if (_tmpKey_2 != null) {
            _collectioncalendar.put(_tmpKey_2, null)
          }
        }
        // The statement is reset after the key pass so the template can be read again with its
        // relations ready.
        _stmt.reset()
        __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _collectionbreaks)
        __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection, _collectionnotification)
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _collectioncalendar)
        val _result: TemplateWithRelations?
        if (_stmt.step()) {
          val _item: TemplateTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTemplateUuid: String
          _tmpTemplateUuid = _stmt.getText(_columnIndexOfTemplateUuid)
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpAbbreviation: String
          _tmpAbbreviation = _stmt.getText(_columnIndexOfAbbreviation)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartTime: Double
          _tmpStartTime = _stmt.getDouble(_columnIndexOfStartTime)
          val _tmpEndTime: Double
          _tmpEndTime = _stmt.getDouble(_columnIndexOfEndTime)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreated: Date
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfCreated)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfCreated)
          }
          val _tmp_4: Date? = DatabaseTypeConverters.timestampToDate(_tmp_3)
          if (_tmp_4 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpCreated = _tmp_4
          }
          val _tmpAllDay: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfAllDay).toInt()
          _tmpAllDay = _tmp_5 != 0
          val _tmpOwnerUserId: OwnerUserId?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          _tmpOwnerUserId = if (_tmp_6 == null) null else OwnerUserId(_tmp_6)
          val _tmpCalendarId: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarId = null
          } else {
            _tmpCalendarId = _stmt.getLong(_columnIndexOfCalendarId)
          }
          val _tmpLocation: LocationTable?
          val _tmp_7: Boolean
          _tmp_7 = _stmt.isNull(_columnIndexOfAddress1) &&
              _stmt.isNull(_columnIndexOfAddress2) &&
              _stmt.isNull(_columnIndexOfLongitude) &&
              _stmt.isNull(_columnIndexOfLatitude) &&
              _stmt.isNull(_columnIndexOfViewport)
          if (_tmp_7) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = _stmt.getText(_columnIndexOfAddress1)
            val _tmpAddress2: String?
            if (_stmt.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = _stmt.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = _stmt.getDouble(_columnIndexOfViewport)
            _tmpLocation = LocationTable(
              address1 = _tmpAddress1,
              address2 = _tmpAddress2,
              longitude = _tmpLongitude,
              latitude = _tmpLatitude,
              viewport = _tmpViewport,
            )
          }
          _item = TemplateTable(
            id = _tmpId,
            templateUuid = _tmpTemplateUuid,
            cloudId = _tmpCloudId,
            cloudInSync = _tmpCloudInSync,
            deleted = _tmpDeleted,
            localLastModified = _tmpLocalLastModified,
            cloudLastModified = _tmpCloudLastModified,
            location = _tmpLocation,
            abbreviation = _tmpAbbreviation,
            color = _tmpColor,
            archived = _tmpArchived,
            title = _tmpTitle,
            startTime = _tmpStartTime,
            endTime = _tmpEndTime,
            sortOrder = _tmpSortOrder,
            created = _tmpCreated,
            allDay = _tmpAllDay,
            ownerUserId = _tmpOwnerUserId,
            calendarId = _tmpCalendarId,
          )
          val _tmpBreaksCollection: ArrayList<BreakTable>
          val _tmpKey_3: Long
          _tmpKey_3 = _stmt.getLong(_columnIndexOfId)
          val _tmp_8: ArrayList<BreakTable>?
          _tmp_8 = _collectionbreaks.get(_tmpKey_3)
          if (_tmp_8 == null) {
            error("Required value was null.")
          } else {
            _tmpBreaksCollection = _tmp_8
          }
          val _tmpNotificationsCollection: ArrayList<NotificationTable>
          val _tmpKey_4: Long
          _tmpKey_4 = _stmt.getLong(_columnIndexOfId)
          val _tmp_9: ArrayList<NotificationTable>?
          _tmp_9 = _collectionnotification.get(_tmpKey_4)
          if (_tmp_9 == null) {
            error("Required value was null.")
          } else {
            _tmpNotificationsCollection = _tmp_9
          }
          // calendar stays null for a template with no calendarId and for one whose calendar row
          // is missing.
          val _tmpCalendarCollection: CalendarTable?
          val _tmpKey_5: Long?
          _tmpKey_5 = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
          val _tmp_10: CalendarTable?
          _tmp_10 = if (_tmpKey_5 != null) _collectioncalendar.get(_tmpKey_5) else null
          _tmpCalendarCollection = _tmp_10
          _result = TemplateWithRelations(
            template = _item,
            breaks = _tmpBreaksCollection,
            notifications = _tmpNotificationsCollection,
            calendar = _tmpCalendarCollection,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Distinct colors across templates that are not deleted and have a NULL owner; archived
   * templates still contribute. No ORDER BY is set, and a table with no such rows gives an empty
   * list.
   */
  public override suspend fun findTemplateColors(): List<String> {
    val _sql: String = "SELECT DISTINCT color FROM template WHERE deleted = 0 AND ownerUserId IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The only selected column is read by position 0 as text.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Relation-loading counterpart of findTemplatesByUuid: same IN list and owner clause, built
   * without line breaks, returning one TemplateWithRelations per matching row in SQLite's order.
   */
  public override suspend fun getTemplatesByUuids(uuids: List<String>, ownerUserId: OwnerUserId?): List<TemplateWithRelations> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM template WHERE templateUuid IN (")
    val _inputSize: Int = uuids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    // The owner clause matches the one in findTemplatesByUuid: a null owner selects only unowned
    // rows, a non-null owner only rows with that exact value.
    _stringBuilder.append(") AND (ownerUserId = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" OR ownerUserId IS NULL AND ")
    _stringBuilder.append("?")
    _stringBuilder.append(" IS NULL)")
    val _sql: String = _stringBuilder.toString()
    // Unlike findTemplatesByUuid, this one runs in a transaction, because its relation fetches
    // must see the same rows as its template scan.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in uuids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // With n uuids the owner value is bound at n+1 and again at n+2; for two uuids that is
        // markers 3 and 4.
        _argIndex = 1 + _inputSize
        val _tmpOwnerUserIdArg: String? = if (ownerUserId == null) null else ownerUserId.value
        if (_tmpOwnerUserIdArg == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpOwnerUserIdArg)
        }
        _argIndex = 2 + _inputSize
        val _tmpOwnerUserIdArg_1: String? = if (ownerUserId == null) null else ownerUserId.value
        if (_tmpOwnerUserIdArg_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpOwnerUserIdArg_1)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateUuid: Int = getColumnIndexOrThrow(_stmt, "templateUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfAbbreviation: Int = getColumnIndexOrThrow(_stmt, "abbreviation")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(_stmt, "allDay")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        // One break list and one notification list per distinct template id; calendar slots are
        // shared by templates in the same calendar.
        val _collectionbreaks: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray<ArrayList<BreakTable>>()
        val _collectionnotification: LongSparseArray<ArrayList<NotificationTable>> = LongSparseArray<ArrayList<NotificationTable>>()
        val _collectioncalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
        while (_stmt.step()) {
          val _tmpKey: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionbreaks.containsKey(_tmpKey)) {
            _collectionbreaks.put(_tmpKey, ArrayList<BreakTable>())
          }
          val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionnotification.containsKey(_tmpKey_1)) {
            _collectionnotification.put(_tmpKey_1, ArrayList<NotificationTable>())
          }
          val _tmpKey_2: Long? = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
          if (_tmpKey_2 != null) {
            _collectioncalendar.put(_tmpKey_2, null)
          }
        }
        // Rewinding keeps the uuid and owner bindings, so the second pass returns the same rows.
        _stmt.reset()
        __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _collectionbreaks)
        __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection, _collectionnotification)
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _collectioncalendar)
        val _result: MutableList<TemplateWithRelations> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: TemplateTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTemplateUuid: String
          _tmpTemplateUuid = _stmt.getText(_columnIndexOfTemplateUuid)
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp_4 != 0
          val _tmpDeleted: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_5 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpAbbreviation: String
          _tmpAbbreviation = _stmt.getText(_columnIndexOfAbbreviation)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpArchived: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_6 != 0
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartTime: Double
          _tmpStartTime = _stmt.getDouble(_columnIndexOfStartTime)
          val _tmpEndTime: Double
          _tmpEndTime = _stmt.getDouble(_columnIndexOfEndTime)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreated: Date
          val _tmp_7: Long?
          if (_stmt.isNull(_columnIndexOfCreated)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfCreated)
          }
          val _tmp_8: Date? = DatabaseTypeConverters.timestampToDate(_tmp_7)
          if (_tmp_8 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpCreated = _tmp_8
          }
          val _tmpAllDay: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfAllDay).toInt()
          _tmpAllDay = _tmp_9 != 0
          val _tmpOwnerUserId: OwnerUserId?
          val _tmp_10: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmp_10 = null
          } else {
            _tmp_10 = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          _tmpOwnerUserId = if (_tmp_10 == null) null else OwnerUserId(_tmp_10)
          val _tmpCalendarId: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarId = null
          } else {
            _tmpCalendarId = _stmt.getLong(_columnIndexOfCalendarId)
          }
          val _tmpLocation: LocationTable?
          val _tmp_11: Boolean
          _tmp_11 = _stmt.isNull(_columnIndexOfAddress1) &&
              _stmt.isNull(_columnIndexOfAddress2) &&
              _stmt.isNull(_columnIndexOfLongitude) &&
              _stmt.isNull(_columnIndexOfLatitude) &&
              _stmt.isNull(_columnIndexOfViewport)
          if (_tmp_11) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = _stmt.getText(_columnIndexOfAddress1)
            val _tmpAddress2: String?
            if (_stmt.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = _stmt.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = _stmt.getDouble(_columnIndexOfViewport)
            _tmpLocation = LocationTable(
              address1 = _tmpAddress1,
              address2 = _tmpAddress2,
              longitude = _tmpLongitude,
              latitude = _tmpLatitude,
              viewport = _tmpViewport,
            )
          }
          _item_1 = TemplateTable(
            id = _tmpId,
            templateUuid = _tmpTemplateUuid,
            cloudId = _tmpCloudId,
            cloudInSync = _tmpCloudInSync,
            deleted = _tmpDeleted,
            localLastModified = _tmpLocalLastModified,
            cloudLastModified = _tmpCloudLastModified,
            location = _tmpLocation,
            abbreviation = _tmpAbbreviation,
            color = _tmpColor,
            archived = _tmpArchived,
            title = _tmpTitle,
            startTime = _tmpStartTime,
            endTime = _tmpEndTime,
            sortOrder = _tmpSortOrder,
            created = _tmpCreated,
            allDay = _tmpAllDay,
            ownerUserId = _tmpOwnerUserId,
            calendarId = _tmpCalendarId,
          )
          val _tmpBreaksCollection: ArrayList<BreakTable>
          val _tmpKey_3: Long
          _tmpKey_3 = _stmt.getLong(_columnIndexOfId)
          val _tmp_12: ArrayList<BreakTable>?
          _tmp_12 = _collectionbreaks.get(_tmpKey_3)
          if (_tmp_12 == null) {
            error("Required value was null.")
          } else {
            _tmpBreaksCollection = _tmp_12
          }
          val _tmpNotificationsCollection: ArrayList<NotificationTable>
          val _tmpKey_4: Long
          _tmpKey_4 = _stmt.getLong(_columnIndexOfId)
          val _tmp_13: ArrayList<NotificationTable>?
          _tmp_13 = _collectionnotification.get(_tmpKey_4)
          if (_tmp_13 == null) {
            error("Required value was null.")
          } else {
            _tmpNotificationsCollection = _tmp_13
          }
          val _tmpCalendarCollection: CalendarTable?
          val _tmpKey_5: Long?
          _tmpKey_5 = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
          val _tmp_14: CalendarTable?
          _tmp_14 = if (_tmpKey_5 != null) _collectioncalendar.get(_tmpKey_5) else null
          _tmpCalendarCollection = _tmp_14
          // Each result pairs the template with the lists and calendar found for its own id; two
          // templates in one calendar receive the same CalendarTable object.
          val _item_2: TemplateWithRelations = TemplateWithRelations(
            template = _item_1,
            breaks = _tmpBreaksCollection,
            notifications = _tmpNotificationsCollection,
            calendar = _tmpCalendarCollection,
          )
          _result.add(_item_2)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of unowned templates passing the optional archived and deleted filters of
   * observeTemplates. Only the template table is watched, so changes to breaks, notifications or
   * calendars do not re-run it.
   */
  public override fun observeCountTemplates(archived: Boolean?, deleted: Boolean?): Flow<Int> {
    val _sql: String = """
        |
        |         SELECT COUNT(*) FROM template
        |         WHERE (archived = ? OR (? IS NULL))
        |         AND (deleted = ? OR (? IS NULL))
        |         AND ownerUserId IS NULL
        |         ORDER BY sortOrder ASC
        |    
        """.trimMargin()
    return createFlow(__db, true, arrayOf("template")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding is identical to observeTemplates: archived at markers 1 and 2, deleted at 3 and
        // 4; e.g. both null counts every unowned template.
        var _argIndex: Int = 1
        val _tmp: Int? = if (archived == null) null else if (archived) 1 else 0
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp.toLong())
        }
        _argIndex = 2
        val _tmp_1: Int? = if (archived == null) null else if (archived) 1 else 0
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp_1.toLong())
        }
        _argIndex = 3
        val _tmp_2: Int? = if (deleted == null) null else if (deleted) 1 else 0
        if (_tmp_2 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp_2.toLong())
        }
        _argIndex = 4
        val _tmp_3: Int? = if (deleted == null) null else if (deleted) 1 else 0
        if (_tmp_3 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, _tmp_3.toLong())
        }
        val _result: Int
        // COUNT(*) yields one row even for an empty table, so the 0 fallback covers a statement
        // that returns none.
        if (_stmt.step()) {
          val _tmp_4: Int
          // The count is read as Long and narrowed to Int.
          _tmp_4 = _stmt.getLong(0).toInt()
          _result = _tmp_4
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the first non-deleted template with this uuid and a NULL owner, with its relations, or
   * null while no such row exists. It watches all four tables, so changes to relations also
   * re-emit. The true flag runs these queries inside one transaction, so they read the same state.
   */
  public override fun observeTemplateByUuidNotDeleted(uuid: String): Flow<TemplateWithRelations?> {
    val _sql: String = "SELECT * FROM template WHERE templateUuid = ? AND deleted = 0 AND ownerUserId IS NULL"
    return createFlow(__db, true, arrayOf("break",
        "notification", "calendar", "template")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Only the uuid is bound; the deleted and owner conditions are fixed in the SQL text.
        _stmt.bindText(_argIndex, uuid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTemplateUuid: Int = getColumnIndexOrThrow(_stmt, "templateUuid")
        val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "cloudId")
        val _columnIndexOfCloudInSync: Int = getColumnIndexOrThrow(_stmt, "cloudInSync")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfLocalLastModified: Int = getColumnIndexOrThrow(_stmt, "localLastModified")
        val _columnIndexOfCloudLastModified: Int = getColumnIndexOrThrow(_stmt, "cloudLastModified")
        val _columnIndexOfAbbreviation: Int = getColumnIndexOrThrow(_stmt, "abbreviation")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCreated: Int = getColumnIndexOrThrow(_stmt, "created")
        val _columnIndexOfAllDay: Int = getColumnIndexOrThrow(_stmt, "allDay")
        val _columnIndexOfOwnerUserId: Int = getColumnIndexOrThrow(_stmt, "ownerUserId")
        val _columnIndexOfCalendarId: Int = getColumnIndexOrThrow(_stmt, "calendarId")
        val _columnIndexOfAddress1: Int = getColumnIndexOrThrow(_stmt, "location_address1")
        val _columnIndexOfAddress2: Int = getColumnIndexOrThrow(_stmt, "location_address2")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "location_longitude")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "location_latitude")
        val _columnIndexOfViewport: Int = getColumnIndexOrThrow(_stmt, "location_viewport")
        val _collectionbreaks: LongSparseArray<ArrayList<BreakTable>> = LongSparseArray<ArrayList<BreakTable>>()
        val _collectionnotification: LongSparseArray<ArrayList<NotificationTable>> = LongSparseArray<ArrayList<NotificationTable>>()
        val _collectioncalendar: LongSparseArray<CalendarTable?> = LongSparseArray<CalendarTable?>()
        // If several undeleted unowned rows share the uuid, relations are fetched for each, but
        // the flow emits only the one the single step below reads.
        while (_stmt.step()) {
          val _tmpKey: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionbreaks.containsKey(_tmpKey)) {
            _collectionbreaks.put(_tmpKey, ArrayList<BreakTable>())
          }
          val _tmpKey_1: Long = _stmt.getLong(_columnIndexOfId)
          if (!_collectionnotification.containsKey(_tmpKey_1)) {
            _collectionnotification.put(_tmpKey_1, ArrayList<NotificationTable>())
          }
          val _tmpKey_2: Long? = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
          if (_tmpKey_2 != null) {
            _collectioncalendar.put(_tmpKey_2, null)
          }
        }
        _stmt.reset()
        __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _collectionbreaks)
        __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection, _collectionnotification)
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _collectioncalendar)
        // One step after the reset: a found row becomes the emitted value, no row emits null.
        val _result: TemplateWithRelations?
        if (_stmt.step()) {
          val _item: TemplateTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTemplateUuid: String
          _tmpTemplateUuid = _stmt.getText(_columnIndexOfTemplateUuid)
          val _tmpCloudId: String?
          if (_stmt.isNull(_columnIndexOfCloudId)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(_columnIndexOfCloudId)
          }
          val _tmpCloudInSync: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCloudInSync).toInt()
          _tmpCloudInSync = _tmp != 0
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(_columnIndexOfLocalLastModified)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(_columnIndexOfCloudLastModified)
          val _tmpAbbreviation: String
          _tmpAbbreviation = _stmt.getText(_columnIndexOfAbbreviation)
          val _tmpColor: String
          _tmpColor = _stmt.getText(_columnIndexOfColor)
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartTime: Double
          _tmpStartTime = _stmt.getDouble(_columnIndexOfStartTime)
          val _tmpEndTime: Double
          _tmpEndTime = _stmt.getDouble(_columnIndexOfEndTime)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreated: Date
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfCreated)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfCreated)
          }
          val _tmp_4: Date? = DatabaseTypeConverters.timestampToDate(_tmp_3)
          if (_tmp_4 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpCreated = _tmp_4
          }
          val _tmpAllDay: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfAllDay).toInt()
          _tmpAllDay = _tmp_5 != 0
          val _tmpOwnerUserId: OwnerUserId?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfOwnerUserId)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfOwnerUserId)
          }
          _tmpOwnerUserId = if (_tmp_6 == null) null else OwnerUserId(_tmp_6)
          val _tmpCalendarId: Long?
          if (_stmt.isNull(_columnIndexOfCalendarId)) {
            _tmpCalendarId = null
          } else {
            _tmpCalendarId = _stmt.getLong(_columnIndexOfCalendarId)
          }
          val _tmpLocation: LocationTable?
          val _tmp_7: Boolean
          _tmp_7 = _stmt.isNull(_columnIndexOfAddress1) &&
              _stmt.isNull(_columnIndexOfAddress2) &&
              _stmt.isNull(_columnIndexOfLongitude) &&
              _stmt.isNull(_columnIndexOfLatitude) &&
              _stmt.isNull(_columnIndexOfViewport)
          if (_tmp_7) {
            _tmpLocation = null
          } else {
            val _tmpAddress1: String
            _tmpAddress1 = _stmt.getText(_columnIndexOfAddress1)
            val _tmpAddress2: String?
            if (_stmt.isNull(_columnIndexOfAddress2)) {
              _tmpAddress2 = null
            } else {
              _tmpAddress2 = _stmt.getText(_columnIndexOfAddress2)
            }
            val _tmpLongitude: Double
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            val _tmpLatitude: Double
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            val _tmpViewport: Double
            _tmpViewport = _stmt.getDouble(_columnIndexOfViewport)
            _tmpLocation = LocationTable(
              address1 = _tmpAddress1,
              address2 = _tmpAddress2,
              longitude = _tmpLongitude,
              latitude = _tmpLatitude,
              viewport = _tmpViewport,
            )
          }
          _item = TemplateTable(
            id = _tmpId,
            templateUuid = _tmpTemplateUuid,
            cloudId = _tmpCloudId,
            cloudInSync = _tmpCloudInSync,
            deleted = _tmpDeleted,
            localLastModified = _tmpLocalLastModified,
            cloudLastModified = _tmpCloudLastModified,
            location = _tmpLocation,
            abbreviation = _tmpAbbreviation,
            color = _tmpColor,
            archived = _tmpArchived,
            title = _tmpTitle,
            startTime = _tmpStartTime,
            endTime = _tmpEndTime,
            sortOrder = _tmpSortOrder,
            created = _tmpCreated,
            allDay = _tmpAllDay,
            ownerUserId = _tmpOwnerUserId,
            calendarId = _tmpCalendarId,
          )
          val _tmpBreaksCollection: ArrayList<BreakTable>
          val _tmpKey_3: Long
          _tmpKey_3 = _stmt.getLong(_columnIndexOfId)
          val _tmp_8: ArrayList<BreakTable>?
          _tmp_8 = _collectionbreaks.get(_tmpKey_3)
          if (_tmp_8 == null) {
            error("Required value was null.")
          } else {
            _tmpBreaksCollection = _tmp_8
          }
          val _tmpNotificationsCollection: ArrayList<NotificationTable>
          val _tmpKey_4: Long
          _tmpKey_4 = _stmt.getLong(_columnIndexOfId)
          val _tmp_9: ArrayList<NotificationTable>?
          _tmp_9 = _collectionnotification.get(_tmpKey_4)
          if (_tmp_9 == null) {
            error("Required value was null.")
          } else {
            _tmpNotificationsCollection = _tmp_9
          }
          val _tmpCalendarCollection: CalendarTable?
          val _tmpKey_5: Long?
          _tmpKey_5 = if (_stmt.isNull(_columnIndexOfCalendarId)) null else _stmt.getLong(_columnIndexOfCalendarId)
          val _tmp_10: CalendarTable?
          _tmp_10 = if (_tmpKey_5 != null) _collectioncalendar.get(_tmpKey_5) else null
          _tmpCalendarCollection = _tmp_10
          _result = TemplateWithRelations(
            template = _item,
            breaks = _tmpBreaksCollection,
            notifications = _tmpNotificationsCollection,
            calendar = _tmpCalendarCollection,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts unowned templates whose deleted flag is 0, archived ones included; a one-shot read
   * outside any transaction.
   */
  public override suspend fun countTemplatesNotDeleted(): Int {
    val _sql: String = "SELECT COUNT(*) FROM template WHERE deleted = 0 AND ownerUserId IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // Fallback when COUNT(*) returns no row.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Highest sortOrder among non-deleted templates of one calendar, with no owner filter. E.g. sort
   * orders 0, 3 and 7 give 7; a calendar without such templates gives null.
   */
  public override suspend fun findMaxSort(calendarId: Long): Int? {
    val _sql: String = "SELECT sortOrder FROM template WHERE deleted = 0 AND calendarId = ? ORDER BY sortOrder DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, calendarId)
        val _result: Int?
        if (_stmt.step()) {
          // SQLite sorts NULL lowest, so in DESC order a NULL reaches the top only when every
          // candidate sortOrder is NULL, and then null is returned.
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            // Narrowed to Int, matching TemplateTable.sortOrder.
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every break whose templateId is in the list, as a write in a transaction. With ids [4,
   * 9] the SQL is DELETE FROM break WHERE templateId IN (?,?), bound 4 then 9; an empty list
   * deletes nothing. Breaks with a NULL templateId are not matched.
   */
  public override suspend fun internalDeleteBreaksForTemplate(templateIds: List<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM break WHERE templateId IN (")
    val _inputSize: Int = templateIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in templateIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // One step executes the DELETE; it yields no rows and the result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same pattern for notifications: each templateId in the list is bound in order, and the single
   * DELETE removes every notification tied to any of them.
   */
  public override suspend fun internalDeleteNotificationsForTemplate(templateIds: List<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM notification WHERE templateId IN (")
    val _inputSize: Int = templateIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in templateIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs a caller-built query and returns column 0 of its first row as Int, or 0 when no row comes
   * back. It runs with the read-only flag set and outside a transaction.
   */
  public override suspend fun execRawQuery(query: SupportSQLiteQuery): Int {
    // copyFrom takes over the SQL and argument bindings of the given query; toRoomRawQuery exposes
    // them as text plus a function that binds them onto a prepared statement.
    val _internalQuery: RoomSQLiteQuery = RoomSQLiteQuery.copyFrom(query)
    // The SQL text is prepared as given; the caller decides its content and how many arguments it
    // binds.
    val _roomRawQuery: RoomRawQuery = _internalQuery.toRoomRawQuery()
    val _sql: String = _roomRawQuery.sql
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The binding function replays the caller's arguments onto this statement before the first
        // step.
        _roomRawQuery.getBindingFunction().invoke(_stmt)
        val _result: Int
        // Only column 0 of the first row is read, narrowed to Int; later rows and columns are
        // ignored.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fills each list in _map with the breaks whose templateId is one of its keys. Columns are read
   * by position 0 to 6, so the SELECT list below and those positions must change together.
   */
  private fun __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection: SQLiteConnection, _map: LongSparseArray<ArrayList<BreakTable>>) {
    // No template rows means no keys, so no query is run and nothing changes.
    if (_map.isEmpty()) {
      return
    }
    // Above 999 keys the helper splits the map into smaller maps and calls this method again for
    // each, keeping each IN list under that size; the flag is true because each value is a list of
    // rows.
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshipbreakAsappZentalinSharedDataDbBreakTable(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // An explicit column list rather than *, so the positions read below are fixed by this text.
    _stringBuilder.append("SELECT `id`,`breakUuid`,`startTime`,`duration`,`isWorkTime`,`templateId`,`eventId` FROM `break` WHERE `templateId` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Keys are bound in the map's key order, 1 to n; with keys 3 and 8 the markers get 3 then 8.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    val _mapSize: Int = _map.size()
    // `0..<_mapSize` covers indexes 0 to size-1, and keyAt returns the keys in ascending order.
    for (i in 0..<_mapSize) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // The key column is found by name. If it were absent the method returns early, the finally
      // still closes the statement, and every list stays empty.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "templateId")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        // A NULL templateId gives a null key and the row is skipped.
        val _tmpKey: Long?
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey = null
        } else {
          _tmpKey = _stmt.getLong(_itemKeyIndex)
        }
        if (_tmpKey != null) {
          // A key missing from the map is skipped too, so each break lands only in the list of a
          // template that was requested.
          val _tmpRelation: ArrayList<BreakTable>? = _map.get(_tmpKey)
          if (_tmpRelation != null) {
            val _item_1: BreakTable
            val _tmpId: Long
            // Position 0 is id, matching the SELECT list order; the other fields follow by
            // position.
            _tmpId = _stmt.getLong(0)
            val _tmpBreakUuid: String
            _tmpBreakUuid = _stmt.getText(1)
            val _tmpStartTime: Double
            _tmpStartTime = _stmt.getDouble(2)
            val _tmpDuration: Double
            _tmpDuration = _stmt.getDouble(3)
            val _tmpIsWorkTime: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(4).toInt()
            _tmpIsWorkTime = _tmp != 0
            val _tmpTemplateId: Long?
            if (_stmt.isNull(5)) {
              _tmpTemplateId = null
            } else {
              _tmpTemplateId = _stmt.getLong(5)
            }
            val _tmpEventId: Long?
            if (_stmt.isNull(6)) {
              _tmpEventId = null
            } else {
              _tmpEventId = _stmt.getLong(6)
            }
            _item_1 = BreakTable(
              id = _tmpId,
              breakUuid = _tmpBreakUuid,
              startTime = _tmpStartTime,
              duration = _tmpDuration,
              isWorkTime = _tmpIsWorkTime,
              templateId = _tmpTemplateId,
              eventId = _tmpEventId,
            )
            // The list appended to is the very object the caller stored under this id, so the
            // caller sees the new break without any copy back.
            _tmpRelation.add(_item_1)
          }
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Notification counterpart of the break fetch: fills each list in _map with notifications whose
   * templateId is a key, reading positions 0 to 7 in the order of the SELECT text.
   */
  private fun __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection: SQLiteConnection, _map: LongSparseArray<ArrayList<NotificationTable>>) {
    if (_map.isEmpty()) {
      return
    }
    // Chunks above 999 keys as for breaks, with the list flag set for the same reason.
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshipnotificationAsappZentalinSharedDataDbNotificationTable(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`notificationUuid`,`direction`,`origin`,`offset`,`date`,`eventId`,`templateId` FROM `notification` WHERE `templateId` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    val _mapSize: Int = _map.size()
    for (i in 0..<_mapSize) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // As in the break fetch, a missing key column ends the method early with the lists left
      // empty.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "templateId")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _tmpKey: Long?
        if (_stmt.isNull(_itemKeyIndex)) {
          _tmpKey = null
        } else {
          _tmpKey = _stmt.getLong(_itemKeyIndex)
        }
        if (_tmpKey != null) {
          // Only notifications whose templateId is both non-NULL and a requested key are added.
          val _tmpRelation: ArrayList<NotificationTable>? = _map.get(_tmpKey)
          if (_tmpRelation != null) {
            val _item_1: NotificationTable
            val _tmpId: Long
            _tmpId = _stmt.getLong(0)
            val _tmpNotificationUuid: String
            _tmpNotificationUuid = _stmt.getText(1)
            val _tmpDirection: Int
            _tmpDirection = _stmt.getLong(2).toInt()
            val _tmpOrigin: Int
            _tmpOrigin = _stmt.getLong(3).toInt()
            val _tmpOffset: Double
            _tmpOffset = _stmt.getDouble(4)
            val _tmpDate: Date?
            val _tmp: Long?
            if (_stmt.isNull(5)) {
              _tmp = null
            } else {
              _tmp = _stmt.getLong(5)
            }
            // date is optional: a NULL column stays null after conversion rather than raising an
            // error, unlike template.created.
            _tmpDate = DatabaseTypeConverters.timestampToDate(_tmp)
            val _tmpEventId: Long?
            if (_stmt.isNull(6)) {
              _tmpEventId = null
            } else {
              _tmpEventId = _stmt.getLong(6)
            }
            val _tmpTemplateId: Long?
            if (_stmt.isNull(7)) {
              _tmpTemplateId = null
            } else {
              _tmpTemplateId = _stmt.getLong(7)
            }
            _item_1 = NotificationTable(
              id = _tmpId,
              notificationUuid = _tmpNotificationUuid,
              direction = _tmpDirection,
              origin = _tmpOrigin,
              offset = _tmpOffset,
              date = _tmpDate,
              eventId = _tmpEventId,
              templateId = _tmpTemplateId,
            )
            _tmpRelation.add(_item_1)
          }
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces each null slot in _map with the calendar row of that id; ids with no matching row
   * keep their null, which the callers pass on as a missing calendar.
   */
  private fun __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection: SQLiteConnection, _map: LongSparseArray<CalendarTable?>) {
    if (_map.isEmpty()) {
      return
    }
    // Split above 999 keys like the other fetches; the flag is false here because each key holds
    // one calendar rather than a list.
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, false) { _tmpMap ->
        __fetchRelationshipcalendarAsappZentalinCalendarDataDbCalendarTable(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Sixteen columns in fixed order; the positional reads 0 to 15 below depend on it.
    _stringBuilder.append("SELECT `id`,`syncStatus`,`lastSyncDate`,`name`,`type`,`color`,`ownerUserId`,`selected`,`reSyncDate`,`lastSyncSchemaVersion`,`calendarId`,`cloudId`,`cloudInSync`,`localLastModified`,`cloudLastModified`,`deleted` FROM `calendar` WHERE `id` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    val _mapSize: Int = _map.size()
    for (i in 0..<_mapSize) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // The id column is looked up by name even though it is also position 0.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "id")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        // containsKey limits storing to requested ids; put then overwrites the null placeholder
        // for that key with the built calendar.
        if (_map.containsKey(_tmpKey)) {
          val _tmpValue: CalendarTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(0)
          val _tmpSyncStatus: SyncStatus
          val _tmp: String
          _tmp = _stmt.getText(1)
          // syncStatus is stored as text and decoded by DatabaseTypeConverters.toSyncStatus; type
          // is an integer decoded by toCalendarType.
          _tmpSyncStatus = DatabaseTypeConverters.toSyncStatus(_tmp)
          val _tmpLastSyncDate: String?
          if (_stmt.isNull(2)) {
            _tmpLastSyncDate = null
          } else {
            _tmpLastSyncDate = _stmt.getText(2)
          }
          val _tmpName: String
          _tmpName = _stmt.getText(3)
          val _tmpType: CalendarType
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(4).toInt()
          _tmpType = DatabaseTypeConverters.toCalendarType(_tmp_1)
          val _tmpColor: String
          _tmpColor = _stmt.getText(5)
          val _tmpOwnerUserId: OwnerUserId?
          val _tmp_2: String?
          if (_stmt.isNull(6)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(6)
          }
          _tmpOwnerUserId = if (_tmp_2 == null) null else OwnerUserId(_tmp_2)
          val _tmpSelected: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(7).toInt()
          _tmpSelected = _tmp_3 != 0
          val _tmpReSyncDate: String?
          if (_stmt.isNull(8)) {
            _tmpReSyncDate = null
          } else {
            _tmpReSyncDate = _stmt.getText(8)
          }
          val _tmpLastSyncSchemaVersion: Int
          _tmpLastSyncSchemaVersion = _stmt.getLong(9).toInt()
          val _tmpCalendarId: CalendarId
          val _tmp_4: String
          _tmp_4 = _stmt.getText(10)
          // This calendarId is a text identity wrapped in CalendarId, separate from the integer id
          // used as the map key.
          _tmpCalendarId = CalendarId(_tmp_4)
          val _tmpCloudId: String?
          if (_stmt.isNull(11)) {
            _tmpCloudId = null
          } else {
            _tmpCloudId = _stmt.getText(11)
          }
          val _tmpCloudInSync: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(12).toInt()
          _tmpCloudInSync = _tmp_5 != 0
          val _tmpLocalLastModified: Double
          _tmpLocalLastModified = _stmt.getDouble(13)
          val _tmpCloudLastModified: Double
          _tmpCloudLastModified = _stmt.getDouble(14)
          val _tmpDeleted: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(15).toInt()
          _tmpDeleted = _tmp_6 != 0
          _tmpValue = CalendarTable(
            id = _tmpId,
            syncStatus = _tmpSyncStatus,
            lastSyncDate = _tmpLastSyncDate,
            name = _tmpName,
            type = _tmpType,
            color = _tmpColor,
            ownerUserId = _tmpOwnerUserId,
            selected = _tmpSelected,
            reSyncDate = _tmpReSyncDate,
            lastSyncSchemaVersion = _tmpLastSyncSchemaVersion,
            calendarId = _tmpCalendarId,
            cloudId = _tmpCloudId,
            cloudInSync = _tmpCloudInSync,
            localLastModified = _tmpLocalLastModified,
            cloudLastModified = _tmpCloudLastModified,
            deleted = _tmpDeleted,
          )
          // Writing into the same map the caller passed in is how the calendar reaches the second
          // pass.
          _map.put(_tmpKey, _tmpValue)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * getRequiredConverters returns an empty list: the conversions here are made by calling
   * DatabaseTypeConverters directly, with no converter instance passed in.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
