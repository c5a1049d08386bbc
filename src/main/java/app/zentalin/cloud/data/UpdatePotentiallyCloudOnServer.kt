/*
 * Passes each non-empty id list to its DAO potentially-on-server update, in the order events,
 * templates, rotations, reports, calendars. An empty list makes no DAO call for that kind.
 */
package app.zentalin.cloud.data

suspend fun updatePotentiallyCloudOnServer(
    cloudSyncDao: CloudSyncDao,
    eventIds: List<String>,
    templateIds: List<String>,
    rotationIds: List<String>,
    reportIds: List<String>,
    calendarIds: List<String>,
) {
    if (eventIds.isNotEmpty()) {
        // Only event ids are split, into batches of at most 500; for example, 1,201 ids give three
        // calls of 500, 500 and 201.
        eventIds.chunked(500).forEach { chunk ->
            cloudSyncDao.updateEventsAsPotentiallyOnServer(chunk)
        }
    }
    if (templateIds.isNotEmpty()) {
        cloudSyncDao.updateTemplatesAsPotentiallyOnServer(templateIds)
    }
    if (rotationIds.isNotEmpty()) {
        cloudSyncDao.updateRotationsAsPotentiallyOnServer(rotationIds)
    }
    if (reportIds.isNotEmpty()) {
        cloudSyncDao.updateReportsAsPotentiallyOnServer(reportIds)
    }
    if (calendarIds.isNotEmpty()) {
        cloudSyncDao.updateCalendarsAsPotentiallyOnServer(calendarIds)
    }
}
