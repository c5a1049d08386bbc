/*
 * Builds a LoginConflictData summary of what is stored locally. It reads row counts and the latest
 * modification times through generalDao and adds the device's display name.
 */
package app.zentalin.cloud.data

import app.zentalin.cloud.domain.models.LoginConflictData
import app.zentalin.common.extensions.deviceDisplayName
import app.zentalin.common.utils.TimeInterval

internal suspend fun CloudSyncRepositoryImpl.checkLocalDataInDatabase(): LoginConflictData {
    val templateCount = generalDao.countTemplates()
    val eventCount = generalDao.countEvents()
    val calendarCount = generalDao.countCalendars()
    val notDeletedEventCount = generalDao.countEventsNotDeleted()
    // A missing timestamp becomes 0.0. If neither events nor templates have one, the max stays 0
    // and lastModified is null rather than a date.
    val lastModifiedEvents = generalDao.getLastModifiedEvents() ?: 0.0
    val lastModifiedTemplates = generalDao.getLastModifiedTemplates() ?: 0.0
    val localDeviceDisplayName = context.deviceDisplayName
    return LoginConflictData(
        hasData = (templateCount > 0) || (eventCount > 0) || (calendarCount > 2),
        identifier = localDeviceDisplayName,
        eventCount = notDeletedEventCount.toLong(),
        lastModified = maxOf(lastModifiedEvents, lastModifiedTemplates).takeIf { it > 0 }
            ?.let { TimeInterval(it).toAbsoluteDate() }
    )
}
