/*
 * Deletes events along with their breaks. Rows with no cloudId while cloud sync is off are deleted
 * outright. All other rows are kept, marked deleted and blanked out, then written back as updates.
 * Breaks are deleted for every event passed in, whichever branch it took.
 */
package app.zentalin.calendar.data

import app.zentalin.calendar.data.db.EventTable

internal suspend fun deleteEventsAndBreaks(
    events: List<EventTable>,
    cloudSyncEnabled: Boolean,
    toUpdate: MutableList<EventTable>,
    toDelete: MutableList<EventTable>,
    impl: CalendarRepositoryImpl
) {
    for (event in events) {
        if (event.cloudId == null && !cloudSyncEnabled) {
            toDelete.add(event)
        } else {
            event.deleted = true
            event.location = null
            event.note = null
            event.startTime = 0.0
            event.endTime = 0.0
            event.date = 0
            event.endDate = 0
            event.title = ""
            event.allDay = false
            event.alertDate = null
            event.alert = -1.0
            toUpdate.add(event)
        }
    }
    // toDelete and toUpdate come from the caller, so any entries already in them are deleted or
    // updated here as well.
    impl.calendarDao.deleteEvents(toDelete)
    impl.calendarDao.updateEvents(toUpdate)
    impl.calendarDao.deleteBreaksForEvents(events.map { it.id })
}
