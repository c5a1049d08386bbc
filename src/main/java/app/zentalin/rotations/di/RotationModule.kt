/*
 * Declares the rotation DAO and repository that an implementing dependency container must provide.
 */
package app.zentalin.rotations.di

import app.zentalin.rotations.data.db.RotationDao
import app.zentalin.rotations.domain.RotationRepository

interface RotationModule {
    val rotationDao: RotationDao
    val rotationRepository: RotationRepository
}
