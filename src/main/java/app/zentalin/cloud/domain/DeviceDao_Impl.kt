/*
 * Implements DeviceDao on a RoomDatabase. Writes go through insertion and update adapters built
 * once in init, and reads run raw queries and map the cursor by hand. Every call is dispatched
 * through CoroutinesRoom.execute. Writes are flagged as transactional and wrapped in begin,
 * setTransactionSuccessful and end. Reads get a cancellation signal, then close their cursor and
 * release their pooled statement in finally.
 */
package app.zentalin.cloud.domain

import android.database.Cursor
import android.os.CancellationSignal

import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query

import app.zentalin.cloud.data.db.DeviceTable
import app.zentalin.common.data.room.DatabaseTypeConverters

import java.util.concurrent.Callable

@Suppress(names =
  arrayOf("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "DEPRECATION"))
public class DeviceDao_Impl(
  __db: RoomDatabase,
) : DeviceDao {
  private val __db: RoomDatabase

  private val __insertionAdapterOfDeviceTable: EntityInsertionAdapter<DeviceTable>

  private val __updateAdapterOfDeviceTable: EntityDeletionOrUpdateAdapter<DeviceTable>

  /**
   * Both adapters are bound to the same __db that the read methods query, and each is created once
   * per DAO instance.
   */
  init {
    this.__db = __db
    this.__insertionAdapterOfDeviceTable = DeviceDaoInsertionAdapter(__db)
    this.__updateAdapterOfDeviceTable = DeviceDaoUpdateAdapter(__db)
  }

  /**
   * Passing true marks the work as transactional, so Room runs it on its transaction executor
   * rather than the query one.
   */
  public override suspend fun insertDevice(deviceTable: DeviceTable): Unit = CoroutinesRoom.execute(__db,
      true, object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfDeviceTable.insert(deviceTable)
        // Without this call, endTransaction rolls the insert back. If insert throws, this line is
        // skipped and the finally block still ends the transaction.
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  public override suspend fun updateDevice(deviceTable: DeviceTable): Unit = CoroutinesRoom.execute(__db,
      true, object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        // handle returns the number of rows changed, and that count is discarded, so an id
        // matching no row finishes without any error.
        __updateAdapterOfDeviceTable.handle(deviceTable)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  public override suspend fun findDevice(): DeviceTable? {
    val _sql: String = "SELECT * FROM device LIMIT 1"
    // The query takes zero bind arguments, and the pooled statement is handed back through release
    // in the finally block.
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    // The signal lets cancelling the calling coroutine interrupt a running query, and false on the
    // next call keeps reads outside a transaction.
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<DeviceTable?>
        {
      public override fun call(): DeviceTable? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          // Column indexes are looked up by name once, before the cursor moves, and a missing
          // column throws instead of returning a wrong value.
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfDeviceId: Int = getColumnIndexOrThrow(_cursor, "deviceId")
          val _cursorIndexOfPushToken: Int = getColumnIndexOrThrow(_cursor, "pushToken")
          val _cursorIndexOfLocale: Int = getColumnIndexOrThrow(_cursor, "locale")
          val _cursorIndexOfAppVersion: Int = getColumnIndexOrThrow(_cursor, "appVersion")
          val _cursorIndexOfSharedCalendarSelection: Int = getColumnIndexOrThrow(_cursor,
              "sharedCalendarSelection")
          val _result: DeviceTable?
          if (_cursor.moveToFirst()) {
            val _tmpId: Long
            _tmpId = _cursor.getLong(_cursorIndexOfId)
            val _tmpDeviceId: String
            _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId)
            val _tmpPushToken: String?
            if (_cursor.isNull(_cursorIndexOfPushToken)) {
              _tmpPushToken = null
            } else {
              _tmpPushToken = _cursor.getString(_cursorIndexOfPushToken)
            }
            val _tmpLocale: String
            _tmpLocale = _cursor.getString(_cursorIndexOfLocale)
            val _tmpAppVersion: String
            _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion)
            val _tmp: String
            _tmp = _cursor.getString(_cursorIndexOfSharedCalendarSelection)
            val _tmpSharedCalendarSelection: List<String>
            // The stored string is split back into a list by the same converter the adapters used
            // to join it.
            _tmpSharedCalendarSelection = DatabaseTypeConverters.stringToStrings(_tmp)
            _result = DeviceTable(_tmpId, _tmpDeviceId, _tmpPushToken, _tmpLocale, _tmpAppVersion,
                _tmpSharedCalendarSelection)
          } else {
            _result = null
          }
          return _result
        } finally {
          // The cursor is closed and the statement released even when mapping throws.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  public override suspend fun findDeviceId(): String? {
    val _sql: String = "SELECT deviceId FROM device LIMIT 1"
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<String?> {
      public override fun call(): String? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _result: String?
          if (_cursor.moveToFirst()) {
            // Only deviceId is selected, so it sits at index 0. A NULL value and an empty table
            // both return null, and callers cannot tell the two apart.
            if (_cursor.isNull(0)) {
              _result = null
            } else {
              _result = _cursor.getString(0)
            }
          } else {
            _result = null
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Reports no required converter classes, and DatabaseTypeConverters is referenced directly.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
