/*
 * Stores and reads rows of the `device` table through the given RoomDatabase, mapping each row to
 * a DeviceTable. Two adapters bind a DeviceTable's eight fields to positional parameters for
 * insert and update, and the suspend methods run them inside performSuspending. The read methods
 * map columns back by name and only ever look at the first row the query returns. The
 * sharedCalendarSelection list is written as one text column by
 * DatabaseTypeConverters.stringsToString and read back by stringToStrings. The database handle is
 * the only state the methods share.
 */
package app.zentalin.cloud.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.zentalin.common.data.room.DatabaseTypeConverters
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ktlint")
public class DeviceDao_Impl(private val __db: RoomDatabase) : DeviceDao {
    /**
     * Insert adapter shared by every insertDevice call; its query and binding order are fixed once
     * and reused.
     */
    private val __insertAdapterOfDeviceTable: EntityInsertAdapter<DeviceTable> =
        object : EntityInsertAdapter<DeviceTable>() {
            // nullif(?, 0) sends an id of 0 to the database as NULL so the key is left for the
            // database to assign. Any other id is used as given, and with OR REPLACE it overwrites
            // a conflicting row: id 0 inserts a new row, while id 5 replaces the existing row 5.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `device` (`id`,`deviceId`,`pushToken`,`locale`,`appVersion`,`sharedCalendarSelection`,`loginType`,`profession`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

            // Parameter indices 1 to 8 must follow the column list in createQuery exactly; a
            // mismatch would store values in the wrong columns.
            protected override fun bind(statement: SQLiteStatement, entity: DeviceTable) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.deviceId)
                // The nullable push token is bound as SQL NULL when absent, so findDevice reads it
                // back as null rather than as text.
                val _tmpPushToken: String? = entity.pushToken
                if (_tmpPushToken == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpPushToken)
                }
                statement.bindText(4, entity.locale)
                statement.bindText(5, entity.appVersion)
                // The list is flattened into one text value; findDevice and observeDevice rebuild
                // it with stringToStrings, so both converters must agree on the format.
                val _tmp: String = DatabaseTypeConverters.stringsToString(entity.sharedCalendarSelection)
                statement.bindText(6, _tmp)
                statement.bindText(7, entity.loginType)
                val _tmpProfession: String? = entity.profession
                if (_tmpProfession == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmpProfession)
                }
            }
        }

    /**
     * Update adapter that matches the target row by its id; if no row has that id, the update
     * changes nothing.
     */
    private val __updateAdapterOfDeviceTable: EntityDeleteOrUpdateAdapter<DeviceTable> =
        object : EntityDeleteOrUpdateAdapter<DeviceTable>() {
            // OR ABORT makes a constraint violation fail this statement and undo its changes
            // instead of replacing other rows.
            protected override fun createQuery(): String = "UPDATE OR ABORT `device` SET `id` = ?,`deviceId` = ?,`pushToken` = ?,`locale` = ?,`appVersion` = ?,`sharedCalendarSelection` = ?,`loginType` = ?,`profession` = ? WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: DeviceTable) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.deviceId)
                val _tmpPushToken: String? = entity.pushToken
                if (_tmpPushToken == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpPushToken)
                }
                statement.bindText(4, entity.locale)
                statement.bindText(5, entity.appVersion)
                val _tmp: String = DatabaseTypeConverters.stringsToString(entity.sharedCalendarSelection)
                statement.bindText(6, _tmp)
                statement.bindText(7, entity.loginType)
                val _tmpProfession: String? = entity.profession
                if (_tmpProfession == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmpProfession)
                }
                // The ninth parameter fills the WHERE clause with the same id that is bound to the
                // SET list, so the row's key stays the same.
                statement.bindLong(9, entity.id)
            }
        }

    /**
     * Runs as a write (not read-only) inside a transaction, suspending until the insert adapter
     * has finished.
     */
    public override suspend fun insertDevice(deviceTable: DeviceTable): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfDeviceTable.insert(_connection, deviceTable)
    }

    /**
     * Uses handle rather than insert, so the row must already exist; the DeviceTable's id selects
     * which row is rewritten.
     */
    public override suspend fun updateDevice(deviceTable: DeviceTable): Unit = performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfDeviceTable.handle(_connection, deviceTable)
    }

    /**
     * Read-only and outside a transaction. Without ORDER BY, if the table ever holds more than one
     * row, which row is returned is not fixed.
     */
    public override suspend fun findDevice(): DeviceTable? = performSuspending(__db, true, false) { _connection ->
        val _sql: String = "SELECT * FROM device LIMIT 1"
        _connection.prepare(_sql).use { _stmt ->
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
            val _columnIndexOfPushToken: Int = getColumnIndexOrThrow(_stmt, "pushToken")
            val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
            val _columnIndexOfAppVersion: Int = getColumnIndexOrThrow(_stmt, "appVersion")
            val _columnIndexOfSharedCalendarSelection: Int = getColumnIndexOrThrow(_stmt, "sharedCalendarSelection")
            val _columnIndexOfLoginType: Int = getColumnIndexOrThrow(_stmt, "loginType")
            val _columnIndexOfProfession: Int = getColumnIndexOrThrow(_stmt, "profession")
            val _result: DeviceTable?
            if (_stmt.step()) {
                val _tmpId: Long
                _tmpId = _stmt.getLong(_columnIndexOfId)
                val _tmpDeviceId: String
                _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
                val _tmpPushToken: String?
                if (_stmt.isNull(_columnIndexOfPushToken)) {
                    _tmpPushToken = null
                } else {
                    _tmpPushToken = _stmt.getText(_columnIndexOfPushToken)
                }
                val _tmpLocale: String
                _tmpLocale = _stmt.getText(_columnIndexOfLocale)
                val _tmpAppVersion: String
                _tmpAppVersion = _stmt.getText(_columnIndexOfAppVersion)
                val _tmp: String
                _tmp = _stmt.getText(_columnIndexOfSharedCalendarSelection)
                val _tmpSharedCalendarSelection: List<String>
                // Rebuilds the calendar selection list from the single text column written by
                // stringsToString in the adapters.
                _tmpSharedCalendarSelection = DatabaseTypeConverters.stringToStrings(_tmp)
                val _tmpLoginType: String
                _tmpLoginType = _stmt.getText(_columnIndexOfLoginType)
                val _tmpProfession: String?
                if (_stmt.isNull(_columnIndexOfProfession)) {
                    _tmpProfession = null
                } else {
                    _tmpProfession = _stmt.getText(_columnIndexOfProfession)
                }
                _result = DeviceTable(_tmpId, _tmpDeviceId, _tmpPushToken, _tmpLocale, _tmpAppVersion, _tmpSharedCalendarSelection, _tmpLoginType, _tmpProfession)
            } else {
                _result = null
            }
            _result
        }
    }

    /**
     * Reads only the deviceId column at index 0 and skips building the full DeviceTable; an empty
     * table gives null.
     */
    public override suspend fun findDeviceId(): String? = performSuspending(__db, true, false) { _connection ->
        val _sql: String = "SELECT deviceId FROM device LIMIT 1"
        _connection.prepare(_sql).use { _stmt ->
            val _result: String?
            if (_stmt.step()) {
                val _tmp: String?
                if (_stmt.isNull(0)) {
                    _tmp = null
                } else {
                    _tmp = _stmt.getText(0)
                }
                _result = _tmp
            } else {
                _result = null
            }
            _result
        }
    }

    /**
     * The query text is built once, but the mapping block below runs again each time the Flow
     * re-queries.
     */
    public override fun observeDevice(): Flow<DeviceTable?> {
        val _sql: String = "SELECT * FROM device LIMIT 1"
        // The Flow is tied to the `device` table, so each insert, update or delete on that table
        // makes Room run the query again and emit the new first row, or null once the table is
        // empty.
        return createFlow(__db, false, arrayOf("device")) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
                val _columnIndexOfPushToken: Int = getColumnIndexOrThrow(_stmt, "pushToken")
                val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
                val _columnIndexOfAppVersion: Int = getColumnIndexOrThrow(_stmt, "appVersion")
                val _columnIndexOfSharedCalendarSelection: Int = getColumnIndexOrThrow(_stmt, "sharedCalendarSelection")
                val _columnIndexOfLoginType: Int = getColumnIndexOrThrow(_stmt, "loginType")
                val _columnIndexOfProfession: Int = getColumnIndexOrThrow(_stmt, "profession")
                val _result: DeviceTable?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpDeviceId: String
                    _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
                    val _tmpPushToken: String?
                    if (_stmt.isNull(_columnIndexOfPushToken)) {
                        _tmpPushToken = null
                    } else {
                        _tmpPushToken = _stmt.getText(_columnIndexOfPushToken)
                    }
                    val _tmpLocale: String
                    _tmpLocale = _stmt.getText(_columnIndexOfLocale)
                    val _tmpAppVersion: String
                    _tmpAppVersion = _stmt.getText(_columnIndexOfAppVersion)
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfSharedCalendarSelection)
                    val _tmpSharedCalendarSelection: List<String>
                    _tmpSharedCalendarSelection = DatabaseTypeConverters.stringToStrings(_tmp)
                    val _tmpLoginType: String
                    _tmpLoginType = _stmt.getText(_columnIndexOfLoginType)
                    val _tmpProfession: String?
                    if (_stmt.isNull(_columnIndexOfProfession)) {
                        _tmpProfession = null
                    } else {
                        _tmpProfession = _stmt.getText(_columnIndexOfProfession)
                    }
                    _result = DeviceTable(_tmpId, _tmpDeviceId, _tmpPushToken, _tmpLocale, _tmpAppVersion, _tmpSharedCalendarSelection, _tmpLoginType, _tmpProfession)
                } else {
                    _result = null
                }
                _result
            }
        }
    }

    /**
     * Deletes every row in a write transaction. Afterwards findDevice, findDeviceId and
     * observeDevice all produce null until a new row is inserted.
     */
    public override suspend fun deleteAllDevices(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "delete from device"
        _connection.prepare(_sql).use { _stmt ->
            _stmt.step()
        }
    }

    public companion object {
        /**
         * Returns an empty list because DatabaseTypeConverters is called directly as an object
         * here, so the database has no converter instances to supply.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
