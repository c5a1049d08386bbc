/*
 * Data access for rotations and their day rows, built on CloudSyncableDao under the table name
 * "rotation". Reads filter out soft-deleted rotations through the deleted flag, except the lookups
 * by a single uuid. Each write of day rows passes the affected ids on to modifiedLocally.
 */
package app.zentalin.rotations.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import app.zentalin.common.data.objectNotFoundError
import app.zentalin.templates.data.db.CloudSyncableDao
import kotlinx.coroutines.flow.Flow

@Dao
abstract class RotationDao : CloudSyncableDao<RotationTable>() {

    /**
     * Transaction makes the rotation rows and their related day rows load together, and the Flow
     * emits again whenever these tables change.
     */
    @Transaction
    @Query("SELECT * FROM rotation WHERE deleted = 0 ORDER BY sortOrder ASC")
    abstract fun observeRotationsNotDeleted(): Flow<List<RotationWithDays>>

    @Transaction
    @Insert
    abstract suspend fun internalInsertRotationDays(days: List<RotationDayTable>): List<Long>

    /**
     * Insert returns one row id per day, in list order, and those ids go to modifiedLocally.
     */
    open suspend fun insertRotationDays(days: List<RotationDayTable>) {
        val ids = internalInsertRotationDays(days)
        modifiedLocally(ids)
    }

    open suspend fun replaceDaysForRotation(rotation: RotationTable, days: List<RotationDayTable>) {
        internalReplaceDaysForRotation(rotation, days)
        modifiedLocally(rotation.id)
    }

    /**
     * Delete and insert run in one transaction, so readers never see the rotation with no days.
     * The new days should carry rotationId equal to rotation.id.
     */
    @Transaction
    open suspend fun internalReplaceDaysForRotation(rotation: RotationTable, days: List<RotationDayTable>) {
        deleteAllDaysForRotation(rotation.id)
        internalInsertRotationDays(days)
    }

    @Query("DELETE FROM RotationDayTable WHERE rotationId = :id")
    abstract suspend fun deleteAllDaysForRotation(id: Long)

    @Query("SELECT title FROM rotation WHERE deleted = 0")
    abstract suspend fun findRotationNames(): List<String>

    @Transaction
    @Query("SELECT * FROM rotation WHERE rotationUuid IN (:uuids) AND deleted = 0")
    abstract suspend fun findRotationsByUuids(uuids: List<String>): List<RotationWithDays>

    /**
     * No deleted filter here, so soft-deleted rotations are returned too; null for an unknown
     * uuid.
     */
    @Transaction
    @Query("SELECT * FROM rotation WHERE rotationUuid = :uuid")
    abstract suspend fun findRotationByUuid(uuid: String): RotationWithDays?

    @Query("SELECT id FROM rotation WHERE rotationUuid = :uuid")
    abstract suspend fun findIdForUuid(uuid: String): Long?

    suspend fun findIdForUuidRequired(uuid: String) = findIdForUuid(uuid) ?: objectNotFoundError(tableName = "rotation", uuid = uuid)

    /**
     * MAX gives null when no non-deleted rotation exists.
     */
    @Query("SELECT MAX(sortOrder) FROM rotation WHERE deleted = 0")
    abstract suspend fun getLastSortOrder(): Int?

    override val tableName: String = "rotation"
}
