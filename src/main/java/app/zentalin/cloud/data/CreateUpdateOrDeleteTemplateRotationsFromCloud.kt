/*
 * Stores cloud template rotations and their template days locally, matching each rotation by uuid
 * against existingRotations. Unmatched rotations are inserted along with their days; matched ones
 * are updated under their existing local id and have their days replaced. Every written rotation
 * gets localNeedsSync set to true.
 */
package app.zentalin.cloud.data

import app.zentalin.calendar.domain.models.Rotation
import app.zentalin.rotations.data.db.RotationWithDays
import app.zentalin.rotations.data.db.toData

internal suspend fun SyncRepositoryImpl.createUpdateOrDeleteTemplateRotationsFromCloud(
    rotations: List<Rotation>,
    existingRotations: Map<String, RotationWithDays>
) {
    //update or create
    rotations.forEach {
        val existingRotation = existingRotations[it.uuid]

        if (existingRotation == null) {
            //create
            val tableRotation = toData(
                it,
                rotationId = 0L,
            ).copy(
                localNeedsSync = true,
            )
            // The insert's returned id keys the new day rows, so the days can only be built after
            // this call.
            val rotationId = rotationDao.internalInsertRotation(tableRotation)

            val tableDays = it.templateDays.map { d ->
                toData(d, rotationId)
            }
            rotationDao.internalInsertRotationDays(tableDays)

        } else {
            //update
            val tableRotation = toData(
                it,
                existingRotation.rotation.id,
            ).copy(
                localNeedsSync = true,
            )
            // Day rows are keyed to the existing local rotation id.
            val tableRotationDays =
                it.templateDays.map { day -> toData(day, existingRotation.rotation.id) }
            rotationDao.internalUpdateRotation(tableRotation)
            rotationDao.internalReplaceDaysForRotation(tableRotation, tableRotationDays)
        }
    }
}
