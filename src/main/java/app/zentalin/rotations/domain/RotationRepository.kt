/*
 * Declares rotation storage operations: an observed list of rotations that are not deleted, plus
 * one-shot suspend calls for writes and lookups.
 */
package app.zentalin.rotations.domain

import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.rotations.domain.models.RotationDay
import kotlinx.coroutines.flow.Flow

interface RotationRepository {

    fun observeRotationsNotDeleted(): Flow<List<Rotation>>

    suspend fun createRotation(
        title: String,
        rotationDays: List<RotationDay>,
        days: Int
    ): Unit?

    suspend fun updateRotationSortOrder(newData: List<Rotation>): Unit?

    suspend fun findRotationNames(): List<String>

    /**
     * Takes the existing rotation together with its new title, rotation days and day count, so the
     * update targets that rotation.
     */
    suspend fun updateRotation(
        rotation: Rotation,
        title: String,
        rotationDays: List<RotationDay>,
        days: Int
    ): Unit?

    suspend fun findRotationByUuid(uuid: String): Rotation?

    suspend fun deleteRotation(rotation: Rotation): Unit?

}
