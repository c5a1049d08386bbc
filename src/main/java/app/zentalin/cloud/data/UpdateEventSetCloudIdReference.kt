/*
 * Forwards an event uuid and cloud id unchanged to the DAO; as updateCloudSyncStatus's
 * updateCloudId, it always receives "1".
 */
package app.zentalin.cloud.data

internal class UpdateEventSetCloudIdReference(
    private val receiver: CloudSyncDao,
) : suspend (String, String) -> Unit {
    override suspend fun invoke(uuid: String, cloudId: String) {
        receiver.updateEventSetCloudId(uuid, cloudId)
    }
}
