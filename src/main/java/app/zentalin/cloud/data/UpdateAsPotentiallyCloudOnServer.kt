package app.zentalin.cloud.data

/**
 * Marks all entities in the batch as potentially on the server,
 * based on the local UUID.
 */
suspend fun updateAsPotentiallyCloudOnServer(
    cloudSyncDao: CloudSyncDao,
    eventIds: List<String>,
    templateIds: List<String>,
    rotationIds: List<String>,
    reportIds: List<String>,
    calendarIds: List<String>
) {
    // Only process if there are IDs to update
    // For large event lists, chunk into groups
    if (eventIds.isNotEmpty()) {
        // 500 events per query
        val chunks = eventIds.chunked(500)
        // For example, 1,201 IDs give three queries of 500, 500 and 201.
        for (chunk in chunks) {
            cloudSyncDao.updateEventsAsPotentiallyOnServer(chunk)
        }
    }
    // Other kinds are sent in a single query each, with no chunking. Empty lists make no DAO call.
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
