package app.zentalin.common.data.room

import app.zentalin.calendar.domain.models.OwnerUserId

/**
 * Table whose rows carry a cloud identifier and a flag for sync state.
 */
interface CloudSyncedTable : Table {

    val cloudId: String?

    val cloudInSync: Boolean

    val deleted: Boolean

    val localLastModified: Double

    val cloudLastModified: Double

    /** Owner of a shared row; tables whose rows are never shared have none. */
    val ownerUserId: OwnerUserId? get() = null

}
