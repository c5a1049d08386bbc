package app.zentalin.cloud.data

/**
 * Reads the local lastModified timestamp of a template.
 */
class TemplateLocalLastModifiedGetter(
    private val dao: CloudSyncDao
) {
    /**
     * A null result is returned as is, with no default substituted.
     */
    suspend operator fun invoke(uuid: String): Double? {
        return dao.getTemplateLocalLastModified(uuid)
    }
}
