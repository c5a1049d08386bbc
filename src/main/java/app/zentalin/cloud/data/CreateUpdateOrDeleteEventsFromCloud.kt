package app.zentalin.cloud.data

import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.common.data.room.isLocalDirty
import app.zentalin.common.utils.Log
import app.zentalin.event.data.db.EventTable
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.domain.models.removeDuplicatesAndSort
import app.zentalin.templates.data.db.TemplateTable

/** Creates, updates or deletes events from cloud if they don't exist or updated */
context(repo: CloudSyncRepositoryImpl)
internal suspend fun createUpdateOrDeleteEventsFromCloud(
    events: List<Event>,
    existingEvents: Map<String, EventTable>,
    isInitialSync: Boolean,
    existingTemplates: Map<String, TemplateTable>,
    existingCalendars: Map<CalendarId, CalendarTable>
) {
    // Local rows marked dirty win over the cloud copy, so pending local edits are never
    // overwritten or deleted here.
    events.forEach nextEvent@{ event ->

        // Do we know this event?
        val existingTrackedEvent = existingEvents[event.uuid]

        // Leave alone if on initial sync we see deleted events...
        if (event.deleted && isInitialSync) return@nextEvent
        // Do we have a local updated change???
        if (existingTrackedEvent != null && existingTrackedEvent.isLocalDirty) return@nextEvent

        // Delete event from our db
        if (event.deleted) {
            // A deletion for an event this device never stored has nothing to remove.
            if (existingTrackedEvent == null) {
                Log.d("WARNING: Can't find Event with cloud id ${event.uuid} for deletion - skipping")
                return@nextEvent
            }

            // Breaks are cleaned up after the event is gone, so breaks used only by it count as
            // unused.
            repo.eventDao.delete(existingTrackedEvent)
            // No harm done, delete breaks that are not in use anymore
            repo.eventDao.deleteUnusedBreaks()
            return@nextEvent
        }
        // Create/update event
        val breaks = event.breaks.map(Break::toData)
        // Add notifications relative to event (e.g. 2 days before, 30 minutes before etc...).
        val notifications = event.calculateNotifications().removeDuplicatesAndSort()
            .map { it.toData(0L, null, null) }

        if (existingTrackedEvent == null) {
            val template = existingTemplates[event.template.uuid]?.id
            // Creating an event requires its calendar to be known locally; a missing calendar
            // throws a NullPointerException instead of inserting the row.
            val calendar = existingCalendars[event.calendar.calendarId]!!
            // Create new event, get id and insert breaks/notifications
            val newEventDb = event.toData(
                templateId = template,
                id = 0,
                calendarId = calendar.id
            ).copy(
                cloudInSync = true,
            )
            val id = repo.eventDao.insertOrIgnore(newEventDb)
            // Children receive the new row id before their insert so they reference this event.
            breaks.forEach { it.eventId = id }
            notifications.forEach { it.eventId = id }
            repo.eventDao.internalInsertNotifications(notifications)
            repo.eventDao.internalInsertBreaks(breaks)
        } else {
            val template = existingTemplates[event.template.uuid]?.id
            // Unlike creation, an unknown calendar here gives a null calendarId rather than an
            // exception.
            val calendar = existingCalendars[event.calendar.calendarId]?.id
            // Update event and replace breaks
            val updatedEventDb = event.toData(
                templateId = template,
                id = existingTrackedEvent.id,
                calendarId = calendar
            ).copy(
                cloudInSync = true,
            )

            // Do not reset localLastModified for tracked values
            updatedEventDb.localLastModified = existingTrackedEvent.localLastModified
            // Breaks and notifications are replaced, not merged, so children missing from the
            // cloud copy disappear.
            breaks.forEach { it.eventId = existingTrackedEvent.id }
            notifications.forEach { it.eventId = existingTrackedEvent.id }
            repo.eventDao.updateOrIgnore(updatedEventDb)
            repo.eventDao.internalReplaceBreaksForEvent(updatedEventDb.id, breaks)
            repo.eventDao.internalReplaceNotificationsForEvent(updatedEventDb.id, notifications)
        }
    }
}
