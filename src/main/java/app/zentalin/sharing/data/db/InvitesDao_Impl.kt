/*
 * Implements InvitesDao on Room's connection API. Inserts go through one adapter that binds each
 * InviteTable field to a prepared INSERT OR REPLACE. Reads prepare SQL, step over the rows and
 * rebuild InviteTable values, converting the Date and list columns through DatabaseTypeConverters
 * in both directions. Writes run inside a transaction with the read-only flag off, and the count
 * runs read-only. observeActiveInvites returns a Flow that reruns its query after writes to
 * "invite". Every prepared statement is closed in a finally block, so a failed step or conversion
 * does not leave it open.
 */
package app.zentalin.sharing.data.db

import kotlin.reflect.KClass
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters

import java.util.Date

import kotlinx.coroutines.flow.Flow

public class InvitesDao_Impl(
  __db: RoomDatabase,
) : InvitesDao {
  /**
   * Every method borrows its connections from this database, and createFlow watches it for table
   * changes.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertAll call.
   */
  private val __insertAdapterOfInviteTable: EntityInsertAdapter<InviteTable>
  init {
    this.__db = __db
    this.__insertAdapterOfInviteTable = object : EntityInsertAdapter<InviteTable>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh key; any other id
      // replaces the row holding that key. For example, id 0 adds a new row, while id 7 overwrites
      // row 7.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `invite` (`id`,`token`,`inviteUrl`,`downloadUrl`,`tokenExpiresAt`,`accepted`,`readPermissions`,`calendarIds`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // Placeholder indexes are 1-based and follow the column order in the INSERT text, so
      // reordering either side binds fields to the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: InviteTable) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.token)
        statement.bindText(3, entity.inviteUrl)
        statement.bindText(4, entity.downloadUrl)
        // The converter returns a nullable Long, hence the NULL branch, even though tokenExpiresAt
        // itself is non-null.
        val _tmp: Long? = DatabaseTypeConverters.dateToTimestamp(entity.tokenExpiresAt)
        if (_tmp == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmp)
        }
        // Typed id lists are first mapped to plain strings and then packed into one text value;
        // readPermissions is already strings and skips the first step.
        statement.bindText(6, DatabaseTypeConverters.stringsToString(DatabaseTypeConverters.fromAuthorizedUserIds(entity.accepted)))
        statement.bindText(7, DatabaseTypeConverters.stringsToString(entity.readPermissions))
        statement.bindText(8, DatabaseTypeConverters.stringsToString(DatabaseTypeConverters.fromCalendarIds(entity.calendarIds)))
      }
    }
  }

  /**
   * The whole list is written in one transaction, so an exception part way through rolls back the
   * rows already inserted.
   */
  public override suspend fun insertAll(invites: List<InviteTable>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfInviteTable.insert(_connection, invites)
  }

  /**
   * Returns the rows whose token has not expired (tokenExpiresAt holds milliseconds), and the Flow
   * emits a fresh list after each write to "invite".
   */
  public override fun observeActiveInvites(): Flow<List<InviteTable>> {
    val _sql: String = "SELECT * FROM invite WHERE tokenExpiresAt >= strftime('%s', 'now') * 1000"
    return createFlow(__db, false, arrayOf("invite")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up by name once, before the loop; a missing column throws
        // instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
        val _columnIndexOfInviteUrl: Int = getColumnIndexOrThrow(_stmt, "inviteUrl")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfTokenExpiresAt: Int = getColumnIndexOrThrow(_stmt, "tokenExpiresAt")
        val _columnIndexOfAccepted: Int = getColumnIndexOrThrow(_stmt, "accepted")
        val _columnIndexOfReadPermissions: Int = getColumnIndexOrThrow(_stmt, "readPermissions")
        val _columnIndexOfCalendarIds: Int = getColumnIndexOrThrow(_stmt, "calendarIds")
        val _result: MutableList<InviteTable> = mutableListOf()
        while (_stmt.step()) {
          val _item: InviteTable
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpToken: String
          _tmpToken = _stmt.getText(_columnIndexOfToken)
          val _tmpInviteUrl: String
          _tmpInviteUrl = _stmt.getText(_columnIndexOfInviteUrl)
          val _tmpDownloadUrl: String
          _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          val _tmpTokenExpiresAt: Date
          val _tmpTimestamp: Long?
          if (_stmt.isNull(_columnIndexOfTokenExpiresAt)) {
            _tmpTimestamp = null
          } else {
            _tmpTimestamp = _stmt.getLong(_columnIndexOfTokenExpiresAt)
          }
          val _tmp: Date? = DatabaseTypeConverters.timestampToDate(_tmpTimestamp)
          // The entity field cannot be null, so a NULL timestamp, or one the converter maps to
          // null, throws IllegalStateException and fails that emission.
          if (_tmp == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpTokenExpiresAt = _tmp
          }
          // Each list column is unpacked in the reverse order of binding: text to strings, then
          // strings to typed ids.
          val _tmpAccepted = DatabaseTypeConverters.toAuthorizedUserIds(DatabaseTypeConverters.stringToStrings(_stmt.getText(_columnIndexOfAccepted)))
          val _tmpReadPermissions = DatabaseTypeConverters.stringToStrings(_stmt.getText(_columnIndexOfReadPermissions))
          val _tmpCalendarIds = DatabaseTypeConverters.toCalendarIds(DatabaseTypeConverters.stringToStrings(_stmt.getText(_columnIndexOfCalendarIds)))
          _item = InviteTable(_tmpId,_tmpToken,_tmpInviteUrl,_tmpDownloadUrl,_tmpTokenExpiresAt,_tmpAccepted,_tmpReadPermissions,_tmpCalendarIds)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countInvites(): Int {
    val _sql: String = "SELECT COUNT(*) FROM invite"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields exactly one row, so the 0 branch covers only a step that finds none.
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

  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM invite"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step runs the DELETE; it produces no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row whose token matches exactly; finding no match is not an error.
   */
  public override suspend fun delete(token: String): Unit {
    val _sql: String = "DELETE FROM invite WHERE token = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, token)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Lists no converter classes to be supplied at runtime, because the conversions above call
     * DatabaseTypeConverters directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
