/*
 * Rotation form of the in-sync callback: forwards uuid and flag to the DAO unchanged.
 */
package app.zentalin.cloud.data

internal class UpdateRotationSetCloudInSyncReference(
    private val receiver: CloudSyncDao,
) : suspend (String, Boolean) -> Unit {
    override suspend fun invoke(uuid: String, inSync: Boolean) {
        receiver.updateRotationSetCloudInSync(uuid, inSync)
    }
}
