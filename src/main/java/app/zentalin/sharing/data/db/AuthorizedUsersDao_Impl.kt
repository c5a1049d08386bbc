/*
 * Implements AuthorizedUsersDao over a Room database with hand-written SQL for the authorized_user
 * table, mapping rows to and from AuthorizedUserTable. Writes go through a shared insert adapter
 * or a prepared statement inside performSuspending with a transaction. Reads either run once as
 * suspending calls or are wrapped by createFlow, which re-runs the query whenever Room reports a
 * change to authorized_user. Rows are written and read back with unread as 1 or 0 and both list
 * columns as text from DatabaseTypeConverters, so the write and read converters must stay paired.
 * Each prepared statement is closed in a finally block.
 */
package app.zentalin.sharing.data.db

import app.zentalin.calendar.domain.CalendarId
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import app.zentalin.common.data.room.DatabaseTypeConverters
import app.zentalin.sharing.domain.models.AuthorizedUserId

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Holds no state beyond the database handle; each method prepares its own statement on the
 * connection Room passes in.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ARGUMENT_TYPE_MISMATCH"])
class AuthorizedUsersDao_Impl(private val __db: RoomDatabase) : AuthorizedUsersDao {
    /**
     * Reused by insertAll for every row; the adapter prepares the SQL from createQuery and calls
     * bind once per entity.
     */
    private val __insertAdapterOfAuthorizedUserTable: EntityInsertAdapter<AuthorizedUserTable> =
        object : EntityInsertAdapter<AuthorizedUserTable>() {
            // OR REPLACE swaps out a row that clashes on a key, and nullif(?, 0) turns an id of 0
            // into NULL so SQLite assigns a fresh rowid; for example id 0 inserts a new row while
            // id 7 replaces row 7.
            public override fun createQuery(): String =
                "INSERT OR REPLACE INTO `authorized_user` (`id`,`userId`,`firstName`,`lastName`,`unread`,`readPermissions`,`calendarIds`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

            // Bind positions 1 to 7 must follow the column order listed in createQuery.
            public override fun bind(statement: SQLiteStatement, entity: AuthorizedUserTable) {
                statement.bindLong(index = 1, value = entity.id)
                val _data: String? = entity.userId.value
                // Throws IllegalStateException through error instead of binding NULL into the
                // userId column.
                if (_data == null) {
                    error("Cannot bind NULLABLE value 'value' of inline class 'AuthorizedUserId' to a NOT NULL column.")
                }
                statement.bindText(index = 2, value = _data)
                statement.bindText(index = 3, value = entity.firstName)
                statement.bindText(index = 4, value = entity.lastName)
                // The Boolean is stored as an integer, true as 1 and false as 0, matching the
                // unread = 1 and unread = 0 queries below.
                val _tmp: Int = if (entity.unread) 1 else 0
                statement.bindLong(index = 5, value = _tmp.toLong())
                // The permission list is flattened into one text value; reads reverse it with
                // stringToStrings.
                val _tmp_1: String = DatabaseTypeConverters.stringsToString(entity.readPermissions)
                statement.bindText(index = 6, value = _tmp_1)
                // Calendar ids are first mapped to strings by fromCalendarIds and then flattened
                // the same way; reads mirror this with stringToStrings followed by toCalendarIds.
                val _tmp_2: String =
                    DatabaseTypeConverters.stringsToString(DatabaseTypeConverters.fromCalendarIds(entity.calendarIds))
                statement.bindText(index = 7, value = _tmp_2)
            }
        }

    /**
     * All users are written inside one transaction, so a failure on any row rolls back the whole
     * batch; an empty list writes nothing.
     */
    public override suspend fun insertAll(users: List<AuthorizedUserTable>): Unit = performSuspending(db = __db,
        isReadOnly = false, inTransaction = true) { _connection ->
        __insertAdapterOfAuthorizedUserTable.insert(_connection, users)
    }

    /**
     * Emits the whole table as a list and re-queries each time authorized_user changes; an empty
     * table yields an empty list, not null.
     */
    public override fun observeAuthorizedUsers(): Flow<List<AuthorizedUserTable>> {
        val _sql: String = "SELECT * FROM authorized_user"
        return createFlow(db = __db, inTransaction = false, tableNames = arrayOf("authorized_user")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                // Column positions are looked up once before stepping; a missing column throws
                // instead of reading from a wrong index.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
                val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
                val _columnIndexOfUnread: Int = getColumnIndexOrThrow(_stmt, "unread")
                val _columnIndexOfReadPermissions: Int = getColumnIndexOrThrow(_stmt,
                    "readPermissions")
                val _columnIndexOfCalendarIds: Int = getColumnIndexOrThrow(_stmt, "calendarIds")
                val _result: MutableList<AuthorizedUserTable> = mutableListOf()
                // Each step moves to the next row until the result set is exhausted, building one
                // entity per row.
                while (_stmt.step()) {
                    val _item: AuthorizedUserTable
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(index = _columnIndexOfId)
                    val _tmpUserId: AuthorizedUserId
                    // The stored text is wrapped back into AuthorizedUserId.
                    _tmpUserId = AuthorizedUserId(_stmt.getText(index = _columnIndexOfUserId))
                    val _tmpFirstName: String
                    _tmpFirstName = _stmt.getText(index = _columnIndexOfFirstName)
                    val _tmpLastName: String
                    _tmpLastName = _stmt.getText(index = _columnIndexOfLastName)
                    val _tmpUnread: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(index = _columnIndexOfUnread).toInt()
                    // Any nonzero stored value reads as true, so only 0 counts as read.
                    _tmpUnread = _tmp != 0
                    val _tmpReadPermissions: List<String>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(index = _columnIndexOfReadPermissions)
                    _tmpReadPermissions = DatabaseTypeConverters.stringToStrings(_tmp_1)
                    val _tmpCalendarIds: List<CalendarId>
                    val _tmp_2: String
                    _tmp_2 = _stmt.getText(index = _columnIndexOfCalendarIds)
                    _tmpCalendarIds = DatabaseTypeConverters.toCalendarIds(DatabaseTypeConverters.stringToStrings(_tmp_2))
                    _item =
                        AuthorizedUserTable(id = _tmpId, userId = _tmpUserId, firstName = _tmpFirstName, lastName = _tmpLastName,
                            unread = _tmpUnread, readPermissions = _tmpReadPermissions, calendarIds = _tmpCalendarIds)
                    _result.add(element = _item)
                }
                _result
            } finally {
                // Closing in finally releases the statement even when a column lookup or a
                // conversion throws.
                _stmt.close()
            }
        }
    }

    /**
     * Emits the row for one userId, or null when none matches, and re-runs on any change to
     * authorized_user, not only changes to that row.
     */
    public override fun observeAuthorizedUser(userId: AuthorizedUserId): Flow<AuthorizedUserTable?> {
        // LIMIT 1 keeps a single row if several rows share the userId.
        val _sql: String = "SELECT * FROM authorized_user WHERE userId = ? LIMIT 1"
        return createFlow(db = __db, inTransaction = false, tableNames = arrayOf("authorized_user")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                var _argIndex: Int = 1
                val _data: String? = userId.value
                if (_data == null) {
                    error("Cannot bind NULLABLE value 'value' of inline class 'AuthorizedUserId' to a NOT NULL column.")
                }
                // The only placeholder is bound at index 1 before the query is stepped.
                _stmt.bindText(index = _argIndex, value = _data)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
                val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
                val _columnIndexOfUnread: Int = getColumnIndexOrThrow(_stmt, "unread")
                val _columnIndexOfReadPermissions: Int = getColumnIndexOrThrow(_stmt,
                    "readPermissions")
                val _columnIndexOfCalendarIds: Int = getColumnIndexOrThrow(_stmt, "calendarIds")
                // A single step decides the result: a row maps to an entity, and no row leaves
                // null.
                val _result: AuthorizedUserTable?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(index = _columnIndexOfId)
                    val _tmpUserId: AuthorizedUserId
                    _tmpUserId = AuthorizedUserId(_stmt.getText(index = _columnIndexOfUserId))
                    val _tmpFirstName: String
                    _tmpFirstName = _stmt.getText(index = _columnIndexOfFirstName)
                    val _tmpLastName: String
                    _tmpLastName = _stmt.getText(index = _columnIndexOfLastName)
                    val _tmpUnread: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(index = _columnIndexOfUnread).toInt()
                    _tmpUnread = _tmp != 0
                    val _tmpReadPermissions: List<String>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(index = _columnIndexOfReadPermissions)
                    _tmpReadPermissions = DatabaseTypeConverters.stringToStrings(_tmp_1)
                    val _tmpCalendarIds: List<CalendarId>
                    val _tmp_2: String
                    _tmp_2 = _stmt.getText(index = _columnIndexOfCalendarIds)
                    _tmpCalendarIds = DatabaseTypeConverters.toCalendarIds(DatabaseTypeConverters.stringToStrings(_tmp_2))
                    _result =
                        AuthorizedUserTable(id = _tmpId, userId = _tmpUserId, firstName = _tmpFirstName, lastName = _tmpLastName,
                            unread = _tmpUnread, readPermissions = _tmpReadPermissions, calendarIds = _tmpCalendarIds)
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
     * Same row mapping as observeAuthorizedUsers, limited to rows whose unread column is exactly
     * 1, so markAuthorizedUsersRead makes users drop out of the next emission.
     */
    public override fun observeUnreadAuthorizedUsers(): Flow<List<AuthorizedUserTable>> {
        val _sql: String = "SELECT * FROM authorized_user WHERE unread = 1"
        return createFlow(db = __db, inTransaction = false, tableNames = arrayOf("authorized_user")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
                val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
                val _columnIndexOfUnread: Int = getColumnIndexOrThrow(_stmt, "unread")
                val _columnIndexOfReadPermissions: Int = getColumnIndexOrThrow(_stmt,
                    "readPermissions")
                val _columnIndexOfCalendarIds: Int = getColumnIndexOrThrow(_stmt, "calendarIds")
                val _result: MutableList<AuthorizedUserTable> = mutableListOf()
                while (_stmt.step()) {
                    val _item: AuthorizedUserTable
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(index = _columnIndexOfId)
                    val _tmpUserId: AuthorizedUserId
                    _tmpUserId = AuthorizedUserId(_stmt.getText(index = _columnIndexOfUserId))
                    val _tmpFirstName: String
                    _tmpFirstName = _stmt.getText(index = _columnIndexOfFirstName)
                    val _tmpLastName: String
                    _tmpLastName = _stmt.getText(index = _columnIndexOfLastName)
                    val _tmpUnread: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(index = _columnIndexOfUnread).toInt()
                    _tmpUnread = _tmp != 0
                    val _tmpReadPermissions: List<String>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(index = _columnIndexOfReadPermissions)
                    _tmpReadPermissions = DatabaseTypeConverters.stringToStrings(_tmp_1)
                    val _tmpCalendarIds: List<CalendarId>
                    val _tmp_2: String
                    _tmp_2 = _stmt.getText(index = _columnIndexOfCalendarIds)
                    _tmpCalendarIds = DatabaseTypeConverters.toCalendarIds(DatabaseTypeConverters.stringToStrings(_tmp_2))
                    _item =
                        AuthorizedUserTable(id = _tmpId, userId = _tmpUserId, firstName = _tmpFirstName, lastName = _tmpLastName,
                            unread = _tmpUnread, readPermissions = _tmpReadPermissions, calendarIds = _tmpCalendarIds)
                    _result.add(element = _item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Runs once as a read-only query rather than as a flow.
     */
    public override suspend fun countAuthorizedUsers(): Int {
        val _sql: String = "SELECT COUNT(*) FROM authorized_user"
        return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                val _result: Int
                // COUNT(*) returns one row even on an empty table, so the else branch giving 0 is
                // only a fallback; the Long count is narrowed with toInt.
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(index = 0).toInt()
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
     * Deletes every row whose userId matches, inside a transaction; when nothing matches, nothing
     * is deleted and no error is raised.
     */
    public override suspend fun removeAuthorizedUser(userId: AuthorizedUserId): Unit = performSuspending(db = __db,
        isReadOnly = false, inTransaction = true) { _connection ->
        val _sql: String = "DELETE FROM authorized_user WHERE userId = ?"
        val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
        try {
            var _argIndex: Int = 1
            val _data: String? = userId.value
            if (_data == null) {
                error("Cannot bind NULLABLE value 'value' of inline class 'AuthorizedUserId' to a NOT NULL column.")
            }
            _stmt.bindText(index = _argIndex, value = _data)
            // One step executes the DELETE; it produces no rows to read.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Clears the unread flag on every listed user in a single UPDATE, which removes them from
     * observeUnreadAuthorizedUsers.
     */
    public override suspend fun markAuthorizedUsersRead(authorizedUserIds: List<AuthorizedUserId>): Unit =
            performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
        val _stringBuilder: StringBuilder = StringBuilder()
        // The IN list needs one placeholder per id, so the SQL is rebuilt on each call; for three
        // ids it ends in IN (?,?,?).
        _stringBuilder.append("UPDATE authorized_user SET unread = 0 WHERE userId IN (")
        val _inputSize: Int = authorizedUserIds.size
        appendPlaceholders(builder = _stringBuilder, count = _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
        try {
            var _argIndex: Int = 1
            // Ids are bound in list order at indices 1, 2, 3 and onward, matching the placeholders
            // appended above.
            for (_item: AuthorizedUserId in authorizedUserIds) {
                val _tmp: String? = _item.value
                if (_tmp == null) {
                    error("Cannot bind NULLABLE value 'value' of inline class 'AuthorizedUserId' to a NOT NULL column.")
                }
                _stmt.bindText(index = _argIndex, value = _tmp)
                _argIndex++
            }
            // A single step runs the UPDATE for all bound ids at once.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Empties the table inside a transaction; the flows above then re-run, the list queries giving
     * empty lists and observeAuthorizedUser giving null.
     */
    public override suspend fun deleteAll(): Unit = performSuspending(db = __db, isReadOnly = false, inTransaction = true)
            { _connection ->
        val _sql: String = "DELETE FROM authorized_user"
        val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        /**
         * Returns an empty list, so the database supplies no converter instances here; the
         * converters above are called through DatabaseTypeConverters directly.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
