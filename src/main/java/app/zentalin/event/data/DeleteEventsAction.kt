/*
 * Deletes the given events along with their breaks and notifications. Events that have a cloud id,
 * or every event when cloud sync is on, are soft-deleted and updated. The rest are removed
 * outright.
 */
package app.zentalin.event.data

import app.zentalin.event.data.db.EventTable
import app.zentalin.event.domain.models.softDelete

internal class DeleteEventsAction(
    private val events: List<EventTable>,
    private val cloudSyncEnabled: Boolean,
    private val toUpdate: MutableList<EventTable>,
    private val toDelete: MutableList<EventTable>,
    private val repository: ZentalinEventRepositoryImpl,
) {

    /**
     * The caller's toUpdate and toDelete lists are appended to, so afterwards they also show how
     * each event was handled.
     */
    suspend operator fun invoke() {
        events.forEach { event ->
            if (event.cloudId != null || cloudSyncEnabled) {
                event.softDelete()
                toUpdate.add(event)
            } else {
                toDelete.add(event)
            }
        }

        val eventIds = events.map { it.id }

        // Persist event deletions, then soft-deleted updates
        repository.eventDao.delete(toDelete)
        repository.eventDao.updateOrIgnoreLocally(toUpdate)

        // Delete associated breaks and notifications
        repository.eventDao.deleteBreaksForEvents(eventIds)
        repository.eventDao.deleteNotificationsForEvents(eventIds)
    }
}
