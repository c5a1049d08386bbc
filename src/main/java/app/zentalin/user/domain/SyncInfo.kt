package app.zentalin.user.domain

import app.zentalin.cloud.domain.SyncStatus
import app.zentalin.cloud.domain.models.Device

/**
 * @param lastSyncDate Last sync date time string. Accepts null for when there has never been a sync.
 */
data class SyncInfo(
    val syncStatus: SyncStatus,
    val lastSyncDate: String?,
    val user: User,
    val device: Device,
)
