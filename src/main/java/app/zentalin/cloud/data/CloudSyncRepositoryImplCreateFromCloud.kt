/*
 * Applies cloud-fetched templates, events, rotations and reports to the local database for one
 * calendar, each through its own helper. On an initial sync with a known owner, that owner's
 * shared events and templates in the calendar are deleted first, so the helpers run against an
 * emptied set. Null or empty lists are skipped and leave existing rows untouched.
 */
package app.zentalin.cloud.data

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.event.domain.models.Event
import app.zentalin.reports.domain.Report
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.templates.domain.Template

internal suspend fun CloudSyncRepositoryImpl.createFromCloudInDatabase(
    ownerUserId: OwnerUserId?,
    isInitialSync: Boolean,
    calendarId: CalendarId,
    templates: List<Template>?,
    events: List<Event>?,
    rotations: List<Rotation>?,
    reports: List<Report>?
) {
    // On the initial sync, remove the owner's shared items of this calendar before applying the cloud data.
    if (ownerUserId != null && isInitialSync) {
        eventDao.deleteSharedItemsForOwner(ownerUserId, calendarId)
        templateDao.deleteSharedItemsForOwner(ownerUserId, calendarId)
    }
    if (!templates.isNullOrEmpty()) createUpdateOrDeleteTemplatesFromCloud(
        templates,
        ownerUserId,
        calendarId
    )
    // Of the four helpers, only the event helper receives isInitialSync.
    if (!events.isNullOrEmpty()) createUpdateOrDeleteEventsFromCloud(
        events,
        isInitialSync,
        ownerUserId,
        calendarId
    )
    if (!rotations.isNullOrEmpty()) createUpdateOrDeleteTemplateRotationsFromCloud(rotations)
    if (!reports.isNullOrEmpty()) createUpdateOrDeleteReportsFromCloud(reports)
}
