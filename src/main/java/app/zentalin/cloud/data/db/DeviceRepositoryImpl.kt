/*
 * Keeps one stored device record through a DAO and maps it between data and domain models. Suspend
 * reads and writes run on the IO dispatcher. createDevice and updateDevice each run inside a
 * transaction. observeDevice streams mapped values as they are emitted.
 */
package app.zentalin.cloud.data.db

import app.zentalin.cloud.data.mappers.toData
import app.zentalin.cloud.data.mappers.toDomain
import app.zentalin.cloud.domain.DeviceRepository
import app.zentalin.cloud.domain.models.Device
import app.zentalin.common.data.WithTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class DeviceRepositoryImpl(
    private val deviceDao: DeviceDao,
    private val withTransaction: WithTransaction,
) : DeviceRepository {
    override suspend fun createDevice(device: Device): Unit =
        withContext(Dispatchers.IO) {
            withTransaction {
                // Deleting before inserting in one transaction makes the new device replace any
                // stored rows together, so a failed insert leaves the old rows in place.
                deviceDao.deleteAllDevices()
                deviceDao.insertDevice(device.toData())
            }
        }

    override suspend fun getDevice(): Device? =
        withContext(Dispatchers.IO) {
            deviceDao.findDevice()?.toDomain()
        }

    override suspend fun getDeviceId(): String? =
        withContext(Dispatchers.IO) {
            deviceDao.findDeviceId()
        }

    override fun observeDevice(): Flow<Device?> =
        deviceDao.observeDevice().map { it?.toDomain() }

    override suspend fun updateDevice(
        deviceId: String?,
        locale: String?,
        appVersion: String?,
        pushToken: String?,
        sharedCalendarSelection: List<String>?,
        profession: String?,
    ): Unit = withContext(Dispatchers.IO) {
        withTransaction {
            // With no stored device, the update does nothing and creates no row.
            val existingDevice = deviceDao.findDevice() ?: return@withTransaction

            // Each null argument keeps the stored value, so null cannot clear a field; passing
            // only locale "de" changes just the locale.
            deviceDao.updateDevice(
                existingDevice.copy(
                    deviceId = deviceId ?: existingDevice.deviceId,
                    pushToken = pushToken ?: existingDevice.pushToken,
                    locale = locale ?: existingDevice.locale,
                    appVersion = appVersion ?: existingDevice.appVersion,
                    sharedCalendarSelection = sharedCalendarSelection ?: existingDevice.sharedCalendarSelection,
                    profession = profession ?: existingDevice.profession,
                ),
            )
        }
    }
}
