/*
 * Maps between the DAO's data rows and the domain Rotation objects, running each suspend call on
 * the IO dispatcher. Reads either map the DAO's flow or do a one-off lookup. Writes find the
 * stored row id from the rotation's UUID (or get it from the insert) and then convert the domain
 * object. Create, update and delete run their DAO writes inside withTransaction. Each write posts
 * a User-sourced DataChange naming the affected UUIDs, so listeners learn of local edits.
 */
package app.zentalin.rotations.data

import app.zentalin.common.data.WithTransaction
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.rotations.data.db.RotationDao
import app.zentalin.rotations.data.mappers.toData
import app.zentalin.rotations.data.mappers.toDomain
import app.zentalin.rotations.domain.RotationRepository
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.rotations.domain.models.RotationDay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class RotationRepositoryImpl(
    private val dao: RotationDao,
    private val dataChangeDelegator: DataChangeDelegator,
    private val withTransaction: WithTransaction
) : RotationRepository {

    override fun observeRotationsNotDeleted(): Flow<List<Rotation>> =
        dao.observeRotationsNotDeleted().map { list -> list.map { it.toDomain() } }

    override suspend fun findRotationByUuid(uuid: String): Rotation? = withContext(Dispatchers.IO) {
        dao.findRotationByUuid(uuid)?.toDomain()
    }

    override suspend fun findRotationNames(): List<String> = withContext(Dispatchers.IO) {
        dao.findRotationNames()
    }

    override suspend fun createRotation(title: String, rotationDays: List<RotationDay>, days: Int) =
        withContext(Dispatchers.IO) {
            withTransaction {
                // With no existing rotations the lookup gives null, so the first rotation gets
                // sortOrder 1; if the last is 4, the new one gets 5.
                val lastSortOrder = dao.getLastSortOrder() ?: 0
                val data = Rotation(
                    deleted = false,
                    title = title,
                    days = days,
                    sortOrder = lastSortOrder + 1,
                    templateDays = rotationDays
                )
                // The id returned by the insert, not the 0 passed to toData, keys the day rows
                // inserted next.
                val id = dao.insertOrIgnoreLocally(data.toData(id = 0))
                dao.insertRotationDays(rotationDays.map { it.toData(id) })
                // The change is posted inside the transaction block, after both inserts.
                dataChangeDelegator.post(
                    DataChange(rotationUuids = listOf(data.uuid), source = DataChangeSource.User)
                )
            }
        }

    override suspend fun updateRotation(
        rotation: Rotation,
        title: String,
        rotationDays: List<RotationDay>,
        days: Int
    ) =
        withContext(Dispatchers.IO) {
            withTransaction {
                val id = dao.findIdForUuidRequired(rotation.uuid)
                val data = rotation.toData(id = id)
                // Title and days are overwritten on the mapped row, so the saved row takes the new
                // values while its other fields come from the rotation passed in.
                data.title = title
                data.days = days
                dao.updateOrIgnoreLocally(data)
                val daysData = rotationDays.map { it.toData(id) }
                // The rotation's day rows are replaced as a whole set rather than matched one by
                // one.
                dao.replaceDaysForRotation(rotation = data, daysData)
                dataChangeDelegator.post(
                    DataChange(rotationUuids = listOf(rotation.uuid), source = DataChangeSource.User)
                )
            }
        }

    override suspend fun deleteRotation(rotation: Rotation) = withContext(Dispatchers.IO) {
        val id = dao.findIdForUuidRequired(rotation.uuid)
        val data = rotation.toData(id = id)
        withTransaction {
            // Rotations never synced to the cloud are removed outright; synced ones are tombstoned
            if (data.cloudId == null) {
                dao.delete(data)
            } else {
                // The tombstone keeps the row but blanks its title and days and drops its day
                // rows.
                data.deleted = true
                data.days = 0
                data.title = ""
                dao.updateOrIgnoreLocally(data)
                dao.deleteAllDaysForRotation(id)
            }
        }
        // Posted after the transaction closes, for both the removed and the tombstoned case.
        dataChangeDelegator.post(DataChange(rotationUuids = listOf(rotation.uuid), source = DataChangeSource.User))
    }

    override suspend fun updateRotationSortOrder(newData: List<Rotation>) =
        withContext(Dispatchers.IO) {
            // This changes the caller's rotations: sortOrder becomes the list index from 0, so
            // three rotations get 0, 1 and 2.
            newData.forEachIndexed { index, rotation -> rotation.sortOrder = index }
            val dataList = newData.map { rotation ->
                val rotationId = dao.findIdForUuidRequired(rotation.uuid)
                rotation.toData(rotationId)
            }
            // No transaction wraps the id lookups or this batch update.
            dao.updateOrIgnoreLocally(dataList)
            // Every rotation in the list is reported, including any whose position did not change.
            val changedIds = dataList.map { it.rotationUuid }
            dataChangeDelegator.post(DataChange(rotationUuids = changedIds, source = DataChangeSource.User))
        }

}
