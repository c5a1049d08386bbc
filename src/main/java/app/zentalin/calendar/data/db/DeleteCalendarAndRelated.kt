/*
 * Removes a calendar together with its events and templates, sorting them into the caller's lists.
 * With cloud sync on, the calendar is flagged deleted, and items already on the server are
 * soft-deleted while the others are removed. Without sync, everything is deleted outright. Breaks
 * and notifications of soft-deleted rows go last.
 */
package app.zentalin.calendar.data.db

import app.zentalin.common.utils.CloudId
import app.zentalin.event.data.db.EventTable
import app.zentalin.event.domain.models.softDelete
import app.zentalin.templates.data.db.TemplateTable

internal suspend fun CalendarRepositoryImpl.deleteCalendarAndRelated(
    cloudSyncActive: Boolean,
    calendarToDelete: CalendarTable,
    events: List<EventTable>,
    eventsToUpdate: MutableList<EventTable>,
    eventsToDelete: MutableList<EventTable>,
    templates: List<TemplateTable>,
    templatesToUpdate: MutableList<TemplateTable>,
    templatesToDelete: MutableList<TemplateTable>
) {
    if (cloudSyncActive) {
        calendarToDelete.deleted = true
        ownCalendarDao.update(calendarToDelete)
        ownCalendarDao.modifiedLocally(listOf(calendarToDelete.id))
        events.forEach {
            // Rows that were never uploaded have no server copy to update, so they are removed
            // rather than flagged.
            if (it.cloudId != CloudId.notOnServer) {
                it.softDelete()
                eventsToUpdate.add(it)
            } else {
                eventsToDelete.add(it)
            }
        }
        templates.forEach {
            if (it.cloudId != CloudId.notOnServer) {
                it.deleted = true
                templatesToUpdate.add(it)
            } else {
                templatesToDelete.add(it)
            }
        }
    } else {
        ownCalendarDao.delete(calendarToDelete)
        eventsToDelete.addAll(events)
        templatesToDelete.addAll(templates)
    }
    // The lists are only appended to, so any entries the caller already put in them are applied
    // here as well.
    eventDao.delete(eventsToDelete)
    eventDao.updateOrIgnoreLocally(eventsToUpdate)

    // delete breaks and notifications for the soft-deleted events, in chunks of 800 ids
    eventsToUpdate.map { it.id }.chunked(800).forEach { loopEventIds ->
        eventDao.deleteBreaksForEvents(loopEventIds)
        // With 1700 soft-deleted events the loop runs three times, on 800, 800 and 100 ids.
        eventDao.deleteNotificationsForEvents(loopEventIds)
    }
    // delete breaks and notifications for the soft-deleted templates as well
    val templateIds = templatesToUpdate.map { it.id }
    templateDao.delete(templatesToDelete)
    templateDao.updateOrIgnoreLocally(templatesToUpdate)
    // With sync off, templatesToUpdate gains nothing here, so these ids come only from the
    // caller's list.
    templateDao.deleteBreaksForTemplates(templateIds)
    templateDao.deleteNotificationsForTemplates(templateIds)
}
