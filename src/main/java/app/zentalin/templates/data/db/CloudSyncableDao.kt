package app.zentalin.templates.data.db

import androidx.sqlite.db.SimpleSQLiteQuery
import app.zentalin.common.data.room.BaseDao
import app.zentalin.common.data.room.CloudSyncedTable
import app.zentalin.common.utils.TimeInterval
import java.util.Date

/**
 * A [BaseDao] for [CloudSyncedTable]s adding convenience methods for DAO implementors.
 */
abstract class CloudSyncableDao<T : CloudSyncedTable> : BaseDao<T> {
    /**
     * Inserts a new item in the database, if the item does not
     * already exist.(based on their primary keys)
     *
     * Will mark the item as modified locally.
     *
     * @param item the item to insert
     * @return the row ID of the newly inserted item or -1 if an existing
     * item was not replaced
     */
    @androidx.room.Transaction
    open suspend fun insertOrIgnoreLocally(item: T): Long {
        // Insert and marking run in one transaction, so either both happen or neither does.
        val id = insertOrIgnore(item)

        modifiedLocally(listOf(id))

        return id
    }

    /**
     * Will mark a row as modified locally.
     */
    open suspend fun modifiedLocally(id: Long) {
        modifiedLocally(listOf(id))
    }

    /**
     * Will mark an item as modified locally.
     * @param ids is a list of row IDs (as opposed to UUIDs)
     */
    open suspend fun modifiedLocally(
        ids: List<Long>,
        lastModified: Double = TimeInterval(Date()).value,
    ) {
        // One placeholder per id, so three ids give "?,?,?", and the ids are bound as arguments.
        val questionMarks = ids.joinToString(",") { "?" }
        // tableName differs per subclass, so a raw query is built. lastModified defaults to the
        // time of the call.
        val query = SimpleSQLiteQuery(
            """
            UPDATE $tableName
            SET localLastModified = $lastModified, cloudInSync = 0
            WHERE id IN ($questionMarks)
            """.trimIndent(),
            ids.toTypedArray()
        )
    
        execRawQuery(query)
    }

    /**
     * Will update an exisiting item in the database.
     * Will mark the item as modified locally.
     * If the item does not exist, however, and the conflict
     * strategy is defined as [OnConflictStrategy.IGNORE]
     * the item is not added and no exception thrown.
     *
     * @param item the item to update
     */
    @androidx.room.Transaction
    open suspend fun updateOrIgnoreLocally(item: T) {
        updateOrIgnore(item)

        // Marks by primary key. If the update was ignored because the row is missing, this UPDATE
        // matches no row.
        modifiedLocally(listOf(item.id))
    }

    /**
     * Will update an exisiting items in the database.
     * Will mark the item as modified locally.
     *
     * @param items the items to update
     */
    @androidx.room.Transaction
    open suspend fun updateOrIgnoreLocally(items: List<T>) {
        updateOrIgnore(items)

        // Every item is marked in the same transaction as the batch update.
        val ids = items.map { it.id }
        modifiedLocally(ids)
    }
}
