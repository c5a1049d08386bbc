/*
 * Builds the rotation data layer from the shared app module: the DAO is taken from the app
 * database at construction, and the repository is built from it on first use.
 */
package app.zentalin.rotations.di

import app.zentalin.main.di.AppModule
import app.zentalin.rotations.data.RotationRepositoryImpl
import app.zentalin.rotations.data.db.RotationDao
import app.zentalin.rotations.domain.RotationRepository

class RotationModuleImpl(private val appModule: AppModule) : RotationModule {

    override val rotationDao: RotationDao = appModule.database.rotationDao()

    /**
     * Lazy, so one repository is created on first access and shared afterwards.
     */
    override val rotationRepository: RotationRepository by lazy {
        RotationRepositoryImpl(
            dao = rotationDao,
            dataChangeDelegator = appModule.dataChangeDelegator,
            withTransaction = appModule.withTransaction,
        )
    }
}
