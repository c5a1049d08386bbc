package app.zentalin.cloud.data

/**
 * Sets the cloudId of a template.
 */
class TemplateSetCloudIdUpdater(
    private val dao: CloudSyncDao
) {
    /**
     * Callable as updater(uuid, cloudId); both arguments go to the DAO unchanged.
     */
    suspend operator fun invoke(uuid: String, cloudId: String) {
        dao.updateTemplateSetCloudId(uuid, cloudId)
    }
}
