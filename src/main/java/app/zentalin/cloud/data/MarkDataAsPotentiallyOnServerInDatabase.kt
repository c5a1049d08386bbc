/*
 * Flags events, templates, rotations and reports as potentially present on the server, through
 * four cloudSyncDao calls.
 */
package app.zentalin.cloud.data

internal suspend fun CloudSyncRepositoryImpl.markDataAsPotentiallyOnServerInDatabase() {
    cloudSyncDao.markEventsAsPotentiallyOnServer()
    cloudSyncDao.markTemplatesAsPotentiallyOnServer()
    cloudSyncDao.markRotationsAsPotentiallyOnServer()
    cloudSyncDao.markReportsAsPotentiallyOnServer()
}
