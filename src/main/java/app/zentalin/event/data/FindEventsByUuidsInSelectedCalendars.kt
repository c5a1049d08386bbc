/*
 * Resolves uuids to domain events through chunkedQuery, whose callback runs the DAO's
 * selected-calendars uuid query on each list it receives and maps the full rows to Event.
 */
package app.zentalin.event.data

import app.zentalin.common.data.chunkedQuery
import app.zentalin.event.domain.models.Event

suspend fun ZentalinEventRepositoryImpl.findEventsByUuidsInSelectedCalendars(uuids: List<String>):
            List<Event> {
        return chunkedQuery(
            data = uuids,
            function = {
                eventDao.findFullEventsForUuidsInSelectedCalendars(it).toDomain()
            },
        )
    }
