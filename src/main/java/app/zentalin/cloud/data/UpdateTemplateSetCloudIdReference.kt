/*
 * Template form of the cloud-id callback, usable as updateCloudId in updateCloudSyncStatus.
 */
package app.zentalin.cloud.data

internal class UpdateTemplateSetCloudIdReference(
    private val receiver: CloudSyncDao,
) : suspend (String, String) -> Unit {
    override suspend fun invoke(uuid: String, cloudId: String) {
        receiver.updateTemplateSetCloudId(uuid, cloudId)
    }
}
