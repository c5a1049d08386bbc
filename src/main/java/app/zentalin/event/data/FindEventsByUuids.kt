/*
 * Loads full events for a list of uuids by passing the uuids to chunkedQuery, whose callback
 * queries the DAO for each list it receives and maps the rows to domain events.
 */
package app.zentalin.event.data

import app.zentalin.common.data.chunkedQuery
import app.zentalin.event.domain.models.Event

suspend fun ZentalinEventRepositoryImpl.findEventsByUuids(uuids: List<String>): List<Event> {
        return chunkedQuery(
            data = uuids,
            function = {
                eventDao.findFullEventsForUuids(it).toDomain()
            },
        )
    }
