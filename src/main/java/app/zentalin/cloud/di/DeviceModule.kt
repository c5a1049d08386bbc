/*
 * Lists the device DAO, repository and service that device handling needs, all read-only.
 */
package app.zentalin.cloud.di

import app.zentalin.cloud.data.db.DeviceDao
import app.zentalin.cloud.domain.DeviceRepository
import app.zentalin.cloud.domain.DeviceService

interface DeviceModule {
    val deviceDao: DeviceDao
    val deviceRepository: DeviceRepository
    val deviceService: DeviceService
}
