/*
 * Generic Room DAO contract that table DAOs extend, sharing raw-query, delete, insert and update
 * operations for any entity type bounded by Table.
 */
package app.zentalin.common.data.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery

@Dao
interface BaseDao<T : Table> {

    @RawQuery
    suspend fun execRawQuery(query: SupportSQLiteQuery): Int

    @Delete
    suspend fun delete(item: T)

    @Delete
    suspend fun delete(items: List<T>)

    /**
     * On a constraint conflict the row is skipped and Room returns -1 instead of the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOrIgnore(item: T): Long

    /**
     * A conflicting update is skipped rather than throwing.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    suspend fun updateOrIgnore(item: T)

    @Update(onConflict = OnConflictStrategy.IGNORE)
    suspend fun updateOrIgnore(items: List<T>)

    val tableName: String
}
