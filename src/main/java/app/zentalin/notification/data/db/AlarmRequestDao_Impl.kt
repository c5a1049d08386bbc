/*
 * Implements AlarmRequestDao against a RoomDatabase by preparing SQLite statements on a connection
 * obtained through performSuspending. Inserts go through one reusable insert adapter that binds
 * each AlarmRequestTable field to a numbered placeholder. findAll resolves the column indexes once
 * and then maps every result row back into an entity. Each method closes its statement in a
 * finally block, so a failed bind or read does not leave it open. Writes pass the transaction flag
 * and findAll passes the read-only flag.
 */
package app.zentalin.notification.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(
  "ktlint:standard:annotation",
  "ktlint:standard:max-line-length",
  "ktlint:standard:trailing-comma-on-call-site",
  "ktlint:standard:trailing-comma-on-declaration-site",
)
public class AlarmRequestDao_Impl(
  __db: RoomDatabase,
) : AlarmRequestDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * Binds entities into an INSERT OR REPLACE statement, so an entity whose id already exists
   * replaces that row instead of failing.
   */
  private val __insertAdapterOfAlarmRequestTable: EntityInsertAdapter<AlarmRequestTable> = object
      : EntityInsertAdapter<AlarmRequestTable>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `alarm_request` (`id`,`type`,`triggerTime`,`notificationUuid`,`title`,`body`,`eventUuid`,`recurrenceInstanceDateInt`) VALUES (?,?,?,?,?,?,?,?)"

    // Placeholder indexes start at 1 and must follow the column order in createQuery; nullable
    // fields bind SQL NULL instead of a value.
    protected override fun bind(statement: SQLiteStatement, entity: AlarmRequestTable) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.type)
      statement.bindLong(3, entity.triggerTime)
      statement.bindText(4, entity.notificationUuid)
      val _tmpTitle: String? = entity.title
      if (_tmpTitle == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpTitle)
      }
      val _tmpBody: String? = entity.body
      if (_tmpBody == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpBody)
      }
      statement.bindText(7, entity.eventUuid)
      val _tmpRecurrenceInstanceDateInt: Int? = entity.recurrenceInstanceDateInt
      if (_tmpRecurrenceInstanceDateInt == null) {
        statement.bindNull(8)
      } else {
        // The Int is widened to a long for SQLite; findAll narrows it back with toInt, so any
        // stored Int comes back unchanged.
        statement.bindLong(8, _tmpRecurrenceInstanceDateInt.toLong())
      }
    }
  }

  /**
   * Writes the whole list in one call inside a transaction; an empty list inserts nothing.
   */
  public override suspend fun insert(requests: List<AlarmRequestTable>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAlarmRequestTable.insert(_connection, requests)
  }

  public override suspend fun findAll(): List<AlarmRequestTable> {
    val _sql: String = "SELECT * FROM alarm_request"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each lookup throws if the result has no column of that name, so a renamed column fails
        // here instead of reading from a wrong index.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTriggerTime: Int = getColumnIndexOrThrow(_stmt, "triggerTime")
        val _columnIndexOfNotificationUuid: Int = getColumnIndexOrThrow(_stmt, "notificationUuid")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfEventUuid: Int = getColumnIndexOrThrow(_stmt, "eventUuid")
        val _columnIndexOfRecurrenceInstanceDateInt: Int = getColumnIndexOrThrow(_stmt,
            "recurrenceInstanceDateInt")
        val _result: MutableList<AlarmRequestTable> = mutableListOf()
        // step returns false once the rows run out, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: AlarmRequestTable
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTriggerTime: Long
          _tmpTriggerTime = _stmt.getLong(_columnIndexOfTriggerTime)
          val _tmpNotificationUuid: String
          _tmpNotificationUuid = _stmt.getText(_columnIndexOfNotificationUuid)
          // Nullable columns are checked with isNull first so that SQL NULL maps to Kotlin null.
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpBody: String?
          if (_stmt.isNull(_columnIndexOfBody)) {
            _tmpBody = null
          } else {
            _tmpBody = _stmt.getText(_columnIndexOfBody)
          }
          val _tmpEventUuid: String
          _tmpEventUuid = _stmt.getText(_columnIndexOfEventUuid)
          val _tmpRecurrenceInstanceDateInt: Int?
          if (_stmt.isNull(_columnIndexOfRecurrenceInstanceDateInt)) {
            _tmpRecurrenceInstanceDateInt = null
          } else {
            _tmpRecurrenceInstanceDateInt = _stmt.getLong(_columnIndexOfRecurrenceInstanceDateInt).toInt()
          }
          // Arguments are positional and must follow the constructor's parameter order.
          _item = AlarmRequestTable(_tmpId,_tmpType,_tmpTriggerTime,_tmpNotificationUuid,_tmpTitle,_tmpBody,_tmpEventUuid,_tmpRecurrenceInstanceDateInt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes only the row whose id matches; an unknown id changes nothing and raises no error.
   */
  public override suspend fun delete(id: String): Unit {
    val _sql: String = "DELETE from alarm_request WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM alarm_request"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps directly to String, Long or Int without a
     * type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
