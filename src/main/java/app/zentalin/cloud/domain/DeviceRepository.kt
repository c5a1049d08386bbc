package app.zentalin.cloud.domain

import app.zentalin.cloud.domain.models.Device
import kotlinx.coroutines.flow.Flow

/**
 * Repository for device operations.
 */
interface DeviceRepository {

    /**
     * Returns the device Id for the current device.
     */
    suspend fun getDeviceId(): String?

    /**
     * Returns the [Device] data for the current device.
     */
    suspend fun getDevice(): Device?

    /**
     * Returns the [Device] data for the current device as a Flow.
     */
    fun observeDevice(): Flow<Device?>

    /**
     * Stores a new device record.
     */
    suspend fun createDevice(device: Device)

    /**
     * DeviceService passes null for deviceId here, updating only the other fields after the server
     * accepted them.
     */
    suspend fun updateDevice(
        deviceId: String?,
        locale: String?,
        appVersion: String?,
        pushToken: String?,
        sharedCalendarSelection: List<String>?,
        profession: String?
    )

}
