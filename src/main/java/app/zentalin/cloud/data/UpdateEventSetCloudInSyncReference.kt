/*
 * Forwards an event uuid and in-sync flag to the DAO, in the shape of updateCloudSyncStatus's
 * updateCloudInSync callback.
 */
package app.zentalin.cloud.data

internal class UpdateEventSetCloudInSyncReference(
    private val receiver: CloudSyncDao,
) : suspend (String, Boolean) -> Unit {
    override suspend fun invoke(uuid: String, inSync: Boolean) {
        receiver.updateEventSetCloudInSync(uuid, inSync)
    }
}
