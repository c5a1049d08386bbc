/*
 * Wraps the DAO's event lookup as a function that fits updateCloudSyncStatus's
 * getLocalLastModified parameter.
 */
package app.zentalin.cloud.data

internal class EventLocalLastModifiedReference(
    private val receiver: CloudSyncDao,
) : suspend (String) -> Double? {
    override suspend fun invoke(uuid: String): Double? =
        receiver.getEventLocalLastModified(uuid)
}
