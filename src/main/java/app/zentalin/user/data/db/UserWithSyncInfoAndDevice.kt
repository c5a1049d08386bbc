/*
 * Room result type that embeds a user row and loads its sync info, matched on the user's serverId,
 * and its device, matched on the user's device_refId.
 */
package app.zentalin.user.data.db

import androidx.room.Embedded
import androidx.room.Relation
import app.zentalin.cloud.data.db.DeviceTable
import app.zentalin.cloud.data.db.SyncInfoTable

data class UserWithSyncInfoAndDevice(
    @Embedded val user: UserTable,
    @Relation(parentColumn = "serverId", entityColumn = "user_refId")
    val syncInfo: SyncInfoTable,
    @Relation(parentColumn = "device_refId", entityColumn = "_id")
    val device: DeviceTable,
)
