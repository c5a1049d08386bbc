package app.zentalin.cloud.data

/**
 * Reads the local lastModified timestamp of a rotation.
 */
class RotationLocalLastModifiedGetter(
    private val dao: CloudSyncDao
) {
    /**
     * A null result is returned as is, with no default substituted.
     */
    suspend operator fun invoke(uuid: String): Double? {
        return dao.getRotationLocalLastModified(uuid)
    }
}
