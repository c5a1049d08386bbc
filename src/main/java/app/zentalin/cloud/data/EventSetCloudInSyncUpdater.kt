package app.zentalin.cloud.data

/**
 * Sets the cloudInSync flag of an event.
 */
class EventSetCloudInSyncUpdater(
    private val dao: CloudSyncDao
) {
    /**
     * Writes whichever flag is given, so it can also clear sync state.
     */
    suspend operator fun invoke(uuid: String, inSync: Boolean) {
        dao.updateEventSetCloudInSync(uuid, inSync)
    }
}
