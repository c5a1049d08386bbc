/*
 * Passes a report uuid and cloud id straight to the DAO, in the updateCloudId callback shape.
 */
package app.zentalin.cloud.data

internal class UpdateReportSetCloudIdReference(
    private val receiver: CloudSyncDao,
) : suspend (String, String) -> Unit {
    override suspend fun invoke(uuid: String, cloudId: String) {
        receiver.updateReportSetCloudId(uuid, cloudId)
    }
}
