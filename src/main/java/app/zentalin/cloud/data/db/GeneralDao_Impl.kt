/*
 * Runs fixed SQL against the Room database for app-wide housekeeping: the latest local
 * modification stamp for events and templates, row counts for several tables, and bulk deletes
 * that either empty a table or remove only rows carrying an owner user id. Every method passes a
 * block to performSuspending, which lends it a connection. Reads ask for a read-only connection
 * without a transaction, and deletes ask for a writable one inside a transaction. In each block a
 * statement is prepared from a constant string, stepped once, read if needed, and closed in a
 * finally. The only state is the database handle, so the methods can be called in any order.
 */
package app.zentalin.cloud.data.db

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * The database handle is the only field, and every query borrows its connection from it through
 * performSuspending.
 */
public class GeneralDao_Impl(
  private val __db: RoomDatabase,
) : GeneralDao {
  /**
   * Returns the largest localLastModified in event, for example 12.0 from rows holding 10.5 and
   * 12.0. It returns null when the table is empty or every value is NULL, because MAX then yields
   * a single NULL row.
   */
  override suspend fun getLastModifiedEvents(): Double? {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String = "SELECT MAX(localLastModified) FROM event"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Double?
        if (_stmt.step()) {
          val _tmp: Double?
          if (_stmt.isNull(0)) {
            // The NULL check must come before getDouble, since reading a SQL NULL as a double
            // gives 0.0 instead of null.
            _tmp = null
          } else {
            _tmp = _stmt.getDouble(0)
          }
          _result = _tmp
        } else {
          // An aggregate with no GROUP BY always returns one row, so this branch is only a
          // fallback.
          _result = null
        }
        _result
      } finally {
        // Closing in finally frees the prepared statement whether reading succeeds or throws.
        _stmt.close()
      }
    }
  }

  /**
   * This follows the same steps as getLastModifiedEvents, over template, so an empty template
   * table gives null, not 0.0.
   */
  override suspend fun getLastModifiedTemplates(): Double? {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String = "SELECT MAX(localLastModified) FROM template"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Double?
        if (_stmt.step()) {
          val _tmp: Double?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getDouble(0)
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
   * COUNT(*) yields one non-null row, which is 0 for an empty table, so no NULL check is needed
   * and the Long is narrowed to Int.
   */
  override suspend fun countTemplates(): Int {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String = "SELECT COUNT(*) FROM template"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // This is a fallback for a missing row; COUNT(*) always produces one.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This follows the same pattern as countTemplates, over the report table.
   */
  override suspend fun countReports(): Int {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String = "SELECT COUNT(*) FROM report"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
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
   * This counts every event row, including those flagged as deleted.
   */
  override suspend fun countEvents(): Int {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String = "SELECT COUNT(*) FROM event"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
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

  override suspend fun countCalendars(): Int {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String = "SELECT COUNT(*) FROM calendar"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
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
   * Only rows with deleted equal to 0 are counted. A row with deleted = 1 is left out, and so is a
   * row whose deleted is NULL, because NULL = 0 is not true in SQL.
   */
  override suspend fun countEventsNotDeleted(): Int {
    return performSuspending(__db, true, false) { _connection ->
      val _sql: String = "SELECT COUNT(*) FROM event WHERE deleted = 0"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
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
   * The false/true flags request a writable connection inside a transaction, so the delete commits
   * as a whole or not at all.
   */
  override suspend fun deleteAllEvents() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM event"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step runs the DELETE, and its false return, meaning no result row, is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
      // The block's value becomes the method's result, so Unit is given explicitly.
      Unit
    }
  }

  override suspend fun deleteAllTemplates() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM template"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  /**
   * This and deleteAllRotationDays clear separate tables, and each runs in its own transaction.
   */
  override suspend fun deleteAllRotations() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM rotation"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  override suspend fun deleteAllRotationDays() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM rotation_day"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  override suspend fun deleteAllReports() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM report"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  override suspend fun deleteAllBreaks() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM break"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  override suspend fun deleteAllUsers() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM user"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  /**
   * Empties the device table that DeviceTable maps, including rows with any deviceId or push
   * token.
   */
  override suspend fun deleteAllDevices() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM device"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  override suspend fun deleteAllInvites() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM invite"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  override suspend fun deleteAllAuthorizedUsers() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM authorized_user"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  /**
   * Removes every calendar, both owned and shared, unlike deleteAllSharedCalendars.
   */
  override suspend fun deleteAllCalendars() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM calendar"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  override suspend fun deleteAllOwnerUsers() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM owner_user"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  /**
   * Only calendars with a non-null ownerUserId are removed; rows whose ownerUserId is NULL stay,
   * so countCalendars afterwards counts just those.
   */
  override suspend fun deleteAllSharedCalendars() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM calendar WHERE ownerUserId IS NOT NULL"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  /**
   * Keeps events whose ownerUserId is NULL and deletes the rest, in the same way as
   * deleteAllSharedCalendars.
   */
  override suspend fun deleteAllSharedEvents() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM event WHERE ownerUserId IS NOT NULL"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  /**
   * Applies the same ownerUserId filter to template, so templates without an owner user id
   * survive.
   */
  override suspend fun deleteAllSharedTemplates() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM template WHERE ownerUserId IS NOT NULL"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  public companion object {
    /**
     * Tells Room that this DAO needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
