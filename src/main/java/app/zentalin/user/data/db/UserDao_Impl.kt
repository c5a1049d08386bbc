/*
 * Implements UserDao on a RoomDatabase. Both writes go through adapters that share bindColumns,
 * and both full-row reads share readUser. Writes run in a write transaction, while one-shot reads
 * use a read-only connection. observeUser is a flow that runs again whenever the user table is
 * invalidated.
 */
package app.zentalin.user.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ktlint")
public class UserDao_Impl(private val __db: RoomDatabase) : UserDao {
    /**
     * INSERT OR REPLACE deletes a row with the same id and inserts the new one. Inserting id 3
     * over an existing id 3 replaces the whole row, while id 0 always adds a row.
     */
    private val __insertAdapterOfUserTable: EntityInsertAdapter<UserTable> =
        object : EntityInsertAdapter<UserTable>() {
            // An id of 0 is sent as NULL, so SQLite assigns the next id.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user` (`id`,`userId`,`username`,`firstName`,`lastName`,`country`,`hasPro`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: UserTable) {
                bindColumns(statement, entity)
            }
        }

    /**
     * UPDATE OR ABORT throws on a constraint violation and undoes that statement. When no row has
     * the entity's id, nothing changes and updateUser reports nothing.
     */
    private val __updateAdapterOfUserTable: EntityDeleteOrUpdateAdapter<UserTable> =
        object : EntityDeleteOrUpdateAdapter<UserTable>() {
            protected override fun createQuery(): String = "UPDATE OR ABORT `user` SET `id` = ?,`userId` = ?,`username` = ?,`firstName` = ?,`lastName` = ?,`country` = ?,`hasPro` = ? WHERE `id` = ?"

            // Binds the same seven SET values as the insert, then the id again for the WHERE
            // clause, so the id itself is rewritten to the value it already has.
            protected override fun bind(statement: SQLiteStatement, entity: UserTable) {
                bindColumns(statement, entity)
                // Index 8 is the WHERE id.
                statement.bindLong(8, entity.id)
            }
        }

    /**
     * Binds the seven columns in table order at indexes 1 to 7.
     */
    private fun bindColumns(statement: SQLiteStatement, entity: UserTable) {
        // The id goes in as it is; only the insert query turns 0 into NULL.
        statement.bindLong(1, entity.id)
        // userId and username are non-null, so they are bound without a null check.
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.username)
        // A null value needs bindNull, since bindText takes only a String.
        val _tmpFirstName: String? = entity.firstName
        if (_tmpFirstName == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, _tmpFirstName)
        }
        val _tmpLastName: String? = entity.lastName
        if (_tmpLastName == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, _tmpLastName)
        }
        val _tmpCountry: String? = entity.country
        if (_tmpCountry == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpCountry)
        }
        // hasPro is stored as the integer 1 or 0, and readUser turns any non-zero value back into
        // true.
        statement.bindLong(7, if (entity.hasPro) 1L else 0L)
    }

    /**
     * Reads the current row of a "SELECT * FROM user" statement.
     */
    private fun readUser(_stmt: SQLiteStatement): UserTable {
        // Columns are found by name, so the column order of SELECT * does not matter; a missing
        // column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfHasPro: Int = getColumnIndexOrThrow(_stmt, "hasPro")
        val _tmpFirstName: String? = if (_stmt.isNull(_columnIndexOfFirstName)) null else _stmt.getText(_columnIndexOfFirstName)
        val _tmpLastName: String? = if (_stmt.isNull(_columnIndexOfLastName)) null else _stmt.getText(_columnIndexOfLastName)
        val _tmpCountry: String? = if (_stmt.isNull(_columnIndexOfCountry)) null else _stmt.getText(_columnIndexOfCountry)
        // Arguments are positional and must follow UserTable's constructor order: id, userId,
        // username, firstName, lastName, country, hasPro.
        return UserTable(
            _stmt.getLong(_columnIndexOfId),
            _stmt.getText(_columnIndexOfUserId),
            _stmt.getText(_columnIndexOfUsername),
            _tmpFirstName,
            _tmpLastName,
            _tmpCountry,
            _stmt.getLong(_columnIndexOfHasPro).toInt() != 0
        )
    }

    public override suspend fun insertUser(userTable: UserTable): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfUserTable.insert(_connection, userTable)
    }

    public override suspend fun updateUser(userTable: UserTable): Unit = performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfUserTable.handle(_connection, userTable)
    }

    /**
     * One step runs the DELETE, which removes every row; an empty table is no error.
     */
    public override suspend fun deleteAllUsers(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM user"
        _connection.prepare(_sql).use { _stmt ->
            _stmt.step()
        }
    }

    public override fun observeUser(): Flow<UserTable?> {
        val _sql: String = "SELECT * FROM user LIMIT 1"
        // Emits again each time the user table changes, null while it is empty.
        return createFlow(__db, false, arrayOf("user")) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                if (_stmt.step()) readUser(_stmt) else null
            }
        }
    }

    /**
     * step() is false on an empty table, which gives null; LIMIT 1 keeps only the first row when
     * there are several.
     */
    public override suspend fun getUser(): UserTable? = performSuspending(__db, true, false) { _connection ->
        val _sql: String = "SELECT * FROM user LIMIT 1"
        _connection.prepare(_sql).use { _stmt ->
            if (_stmt.step()) readUser(_stmt) else null
        }
    }

    /**
     * Reads column 0, the only selected column. Null comes back both for an empty table and for a
     * NULL userId.
     */
    public override suspend fun getUserId(): String? = performSuspending(__db, true, false) { _connection ->
        val _sql: String = "SELECT userId FROM user LIMIT 1"
        _connection.prepare(_sql).use { _stmt ->
            if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
        }
    }

    public companion object {
        /**
         * No type converters are listed, as every column maps to a Long or a text value.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
