/*
 * Removes events: rows with a cloud id, or every row while cloud sync is on, are soft-deleted and
 * updated; the rest are deleted outright.
 */
package app.zentalin.event.data

import app.zentalin.event.data.db.EventTable
import app.zentalin.event.domain.models.softDelete

private suspend fun ZentalinEventRepositoryImpl.deleteEvents(
    events: List<EventTable>,
    cloudSyncEnabled: Boolean,
    toUpdate: MutableList<EventTable>,
    toDelete: MutableList<EventTable>
) {
    events.forEach {
        if (it.cloudId != null || cloudSyncEnabled) {
            it.softDelete()
            toUpdate.add(it)
        } else {
            toDelete.add(it)
        }
    }
    // Ids come from every event, so breaks and notifications go for both groups.
    val eventIds = events.map {
        it.id
    }
    // Both lists belong to the caller, so entries already in them are written too.
    eventDao.delete(toDelete)
    eventDao.updateOrIgnoreLocally(toUpdate)
    eventDao.deleteBreaksForEvents(eventIds)
    eventDao.deleteNotificationsForEvents(eventIds)
}
