/*
 * Groups a sync status, an optional last sync date, the user and the device.
 */
package app.zentalin.user.domain.models

import app.zentalin.cloud.domain.models.Device
import app.zentalin.cloud.domain.models.SyncStatus

data class SyncInfo(
    val syncStatus: SyncStatus,
    val lastSyncDate: String?,
    val user: User,
    val device: Device,
)
