/*
 * Template form of the in-sync callback; given to updateCloudSyncStatus, it gets true only when
 * the modification id equals the local last-modified value.
 */
package app.zentalin.cloud.data

internal class UpdateTemplateSetCloudInSyncReference(
    private val receiver: CloudSyncDao,
) : suspend (String, Boolean) -> Unit {
    override suspend fun invoke(uuid: String, inSync: Boolean) {
        receiver.updateTemplateSetCloudInSync(uuid, inSync)
    }
}
