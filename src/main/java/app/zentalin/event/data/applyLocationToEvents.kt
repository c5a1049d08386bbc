/*
 * Inside one transaction, writes the same location to every given event row (null clears it),
 * saves each row, then flags all their ids as modified locally.
 */
package app.zentalin.event.data

import app.zentalin.event.data.db.EventTable
import app.zentalin.shared.data.mappers.toData
import app.zentalin.shared.domain.models.Location

internal suspend fun ZentalinEventRepositoryImpl.applyLocationToEvents(
    events: List<EventTable>,
    location: Location?,
) {
    withTransaction {
        events.forEach { dbEvent ->
            dbEvent.location = location?.toData()
            eventDao.updateOrIgnore(dbEvent)
        }

        eventDao.modifiedLocally(events.map { it.id })
    }
}
