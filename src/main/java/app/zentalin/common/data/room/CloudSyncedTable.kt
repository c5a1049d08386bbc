package app.zentalin.common.data.room

/**
 * Table whose rows carry a cloud identifier and a flag for sync state.
 */
interface CloudSyncedTable : Table {

    val cloudId: String

    val cloudInSync: Boolean

}
