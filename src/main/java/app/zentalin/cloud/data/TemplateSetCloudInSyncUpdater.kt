package app.zentalin.cloud.data

/**
 * Sets the cloudInSync flag of a template.
 */
class TemplateSetCloudInSyncUpdater(
    private val dao: CloudSyncDao
) {
    /**
     * Writes whichever flag is given, so it can also clear sync state.
     */
    suspend operator fun invoke(uuid: String, inSync: Boolean) {
        dao.updateTemplateSetCloudInSync(uuid, inSync)
    }
}
