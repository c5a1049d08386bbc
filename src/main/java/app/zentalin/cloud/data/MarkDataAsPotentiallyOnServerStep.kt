/*
 * Flags local events, templates, rotations and reports as possibly already present on the server.
 * Other tables are left untouched.
 */
package app.zentalin.cloud.data

internal class MarkDataAsPotentiallyOnServerStep(
    private val repository: CloudSyncRepositoryImpl
) {
    suspend operator fun invoke() {
        repository.cloudSyncDao.markEventsAsPotentiallyOnServer()
        repository.cloudSyncDao.markTemplatesAsPotentiallyOnServer()
        repository.cloudSyncDao.markRotationsAsPotentiallyOnServer()
        repository.cloudSyncDao.markReportsAsPotentiallyOnServer()
    }
}
