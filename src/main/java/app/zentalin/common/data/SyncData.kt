package app.zentalin.common.data

/**
 * Sync state values stored with a row. A row marked deleted stays in its table until the cloud
 * has the deletion (the Room tables store it as deleted = 1), so queries leave it out.
 */
object SyncData {
    const val stateDeleted = 1
}
