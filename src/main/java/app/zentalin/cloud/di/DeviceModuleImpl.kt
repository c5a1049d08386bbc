/*
 * Builds the device data and service layers from AppModule. The DAO is fetched when the module is
 * constructed, while the repository and the service are each created lazily once and then reused.
 */
package app.zentalin.cloud.di

import app.zentalin.cloud.data.db.DeviceDao
import app.zentalin.cloud.data.db.DeviceRepositoryImpl
import app.zentalin.cloud.domain.DeviceRepository
import app.zentalin.cloud.domain.DeviceService
import app.zentalin.main.di.AppModule

class DeviceModuleImpl(private val appModule: AppModule) : DeviceModule {

    override val deviceDao: DeviceDao = appModule.database.deviceDao()

    override val deviceRepository: DeviceRepository by lazy {
        DeviceRepositoryImpl(deviceDao, appModule.withTransaction)
    }

    /**
     * The arguments are positional, and the service reaches the shared-calendar repository through
     * the sharing module.
     */
    override val deviceService: DeviceService by lazy {
        DeviceService(
            appModule.context,
            appModule.userModule.userRepository,
            appModule.networkService,
            deviceRepository,
            appModule.sharingModule.sharedCalendarRepository,
            appModule.preferences
        )
    }

}
